package com.cj.baseframeworks.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue and the ImageLoader over it, whose bitmaps are kept in an
 * LruBitmapCache.
 */
public class VolleySingleton {

	/**
	 * There is one instance per process. The Context of the first call builds it, and later
	 * callers' contexts are not used.
	 */
	private static VolleySingleton mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleySingleton(Context context) {
		// The application Context keeps the queue from holding on to an Activity.
		Context appContext = context.getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(appContext);
		mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(appContext));
	}

	/**
	 * The method is synchronized so that two threads calling at once cannot build two queues.
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleySingleton(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
