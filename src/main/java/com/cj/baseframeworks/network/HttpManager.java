/*
 * Sends string requests through the shared Volley queue from VolleySingleton. getInstance keeps
 * one process-wide instance that holds the first Context it receives, and later contexts are
 * ignored. requestHttp wraps the caller's params and listeners in a StringRequest that adds the
 * app cookie, turns off caching, sets a tag and a 10-second timeout, then queues it;
 * multipartRequestHttp queues a file upload as it is built.
 */
package com.cj.baseframeworks.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.log.CJOGLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {

	private static final String TAG = HttpManager.class.getSimpleName();

	private Context mContext;
	
	private static final int TIMEOUT = 10 * 1000;

	private static HttpManager mInstance;

	private HttpManager(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Volley HTTP 통신을 위한 HttpManager를 생성한다.
	 * @param context	: Context
	 * @return
	 */
	public static synchronized HttpManager getInstance(Context context) {
		// The method is synchronized, so two first callers cannot create two instances.
		if (mInstance == null) {
			mInstance = new HttpManager(context);
		}

		return mInstance;
	}

	/**
	 * Network 요청한다.
	 * @param methodType
	 * @param url
	 * @param params
	 * @param response
	 * @param errorListener
	 * @param tag
	 */
	public void requestHttp(final int methodType, final String url, final Map<String, String> params, Response.Listener<String> response, Response.ErrorListener
	  errorListener, String tag) {
        CJOGLog.d(TAG, "requestHttp() url : " + url);

		StringRequest request = new StringRequest(methodType, url, response, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as the form body for POST and PUT requests; a null map
				// means no body params.
				return params;
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				
				// The cookie is read each time the headers are built, so the value current at send
				// time is used; a null or empty cookie adds no Cookie header.
				String cookie = BaseApplication.getCookies();
				
				if (!TextUtils.isEmpty(cookie)){
					headers.put("Cookie", cookie);
				}
				return headers;
			}
		};

		//캐시를 사용하지 않도록 한다.
		request.setShouldCache(false);
		
		//request에 Tag를 설정한다.
		request.setTag(tag);
		
		//Timeout 관련 설정을 한다.
		request.setRetryPolicy(new DefaultRetryPolicy(
				TIMEOUT, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// If queueing throws, the error is only logged and neither listener is called.
		try {
			VolleySingleton.getInstance(mContext).addToRequestQueue(request);	
		} catch(Exception e) {
			CJOGLog.e(TAG, "volley exception msg : " + e.getMessage());
		}
	}
	
	public void multipartRequestHttp(String url, Response.Listener<String> response, Response.ErrorListener errorListener, File file) {
		// Goes straight to the queue without the tag, cache or timeout settings of requestHttp,
		// and any exception from queueing reaches the caller.
		PhotoMultipartRequest request = new PhotoMultipartRequest(url, errorListener, response, file);
		VolleySingleton.getInstance(mContext).addToRequestQueue(request);
	}
}
