/*
 * Uploads a gallery image to the server off the main thread and passes the server's reply to a web
 * page. doInBackground resizes the image through ImageUtil, posts it as multipart data with
 * uploadFile, and reads the reply into text with processEntity; any failure is logged and produces
 * null. onPostExecute runs the callback script in the given web view only when that text is
 * non-empty.
 */
package com.cj.baseframeworks.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.ImageUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 갤러리 이미지 업로드 API 호출 Task
 *
 */
public class UploadImageApiTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = UploadImageApiTask.class.getSimpleName();
	
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 15000;
	
	private Context mContext = null;
	private String mImagePath = "";
	private String mImageUploadCallBack = "";
	private CJOGWebView mWebView;

	public UploadImageApiTask(Context context, String imagePath, String imageUploadCallback, CJOGWebView webView) {
		mContext = context;
		mImagePath = imagePath;
		mImageUploadCallBack = imageUploadCallback;
		mWebView = webView;
	}

	@Override
	protected String doInBackground(Void... params) {
		File resizeBitmapFile = null;
		String resultString = null;
		
		// The endpoint comes from URLManager for code 1109 and is built on the HTTPS host of the
		// current server mode.
		String url = URLManager.getAPIUrl(mContext.getApplicationContext(), 1109);
		
		try {
			// Failures here or in processEntity are caught below and logged, and they leave
			// resultString null, so no callback runs.
			resizeBitmapFile = ImageUtil.getResizeBitmapFile(mContext, mImagePath);
			
			HttpEntity result = uploadFile(resizeBitmapFile, url);
			if (result != null) {
				resultString = processEntity(result);
				CJOGLog.d(TAG, "doInBackground() : result : " + resultString);
			}
			
		} catch (FileNotFoundException ffe) {
			CJOGLog.e(TAG, "doInBackground() FileNotFoundException : " + ffe.getMessage());
		} catch (IOException ioe) {
			CJOGLog.e(TAG, "doInBackground() IOException : " + ioe.getMessage());
		} catch (Exception e) {
			CJOGLog.e(TAG, "doInBackground() Exception : " + e.getMessage());
		}
		
		return resultString;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			// Runs on the UI thread. The reply is appended directly after the callback text, so
			// together they must form the script to run.
			mWebView.loadUrl("javascript:" + mImageUploadCallBack + result);
		}
	}
	
	private HttpEntity uploadFile(File file, String url) {
		HttpEntity httpEntity = null;
		
		try {
			CJOGLog.d(TAG, "UploadImageApiTask.uploadFile() url : " + url);
			
			// A new client is created for each upload, with 15-second connect and socket-read
			// timeouts.
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), READ_TIMEOUT);
			HttpPost httppost = new HttpPost(url);
			
			MultipartEntity entity = new MultipartEntity();
			
			FileBody fileBody = new FileBody(file);
			// The image is sent in a single part named 'file'.
			entity.addPart("file", fileBody);
			httppost.setEntity(entity);
			
			HttpResponse response = httpclient.execute(httppost);
			
			// Only status 200 returns the entity; any other status or caught exception returns
			// null, which doInBackground treats as no result.
			if (response.getStatusLine().getStatusCode() == 200) {
				httpEntity = response.getEntity();
			} else {
				CJOGLog.e(TAG, "Http Error : " + response.getStatusLine().getStatusCode());
			}
			
		} catch (MalformedURLException me) {
			CJOGLog.e(TAG, "uplloadFile() MalformedURLException : " + me.getMessage());
		} catch (UnsupportedEncodingException ue) {
			CJOGLog.e(TAG, "uplloadFile() UnsupportedEncodingException : " + ue.getMessage());
		} catch (ClientProtocolException cpe) {
			CJOGLog.e(TAG, "uplloadFile() ClientProtocolException : " + cpe.getMessage());
		} catch (IOException ioe) {
			CJOGLog.e(TAG, "uplloadFile() IOException : " + ioe.getMessage());
		}
		
		return httpEntity;
	}
	
	private String processEntity(HttpEntity entity) throws IOException {	
		String result = null;
		
		// Buffering reads the whole response into memory, so the content length is known even when
		// the server sent none.
		BufferedHttpEntity bufferBHE = new BufferedHttpEntity(entity);
		
		// An empty body returns null rather than an empty string.
		if (bufferBHE == null || bufferBHE.getContent() == null || bufferBHE.getContentLength() <= 0) {
			CJOGLog.e(TAG, "Http Error (Entity)");
			return null;
		}
	
		// The read buffer is sized to the whole body, so the loop usually needs few reads; the
		// output stream still collects any partial reads in order.
		byte[] bytes = new byte[(int)bufferBHE.getContentLength()];
		
		BufferedInputStream bis = new BufferedInputStream(bufferBHE.getContent());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int readBytes = 0;
		
		while((readBytes = bis.read(bytes)) > 0) {
			buffer.write(bytes,0,readBytes);
		}
	
		// toString decodes with the platform default charset, and trim removes surrounding
		// whitespace before the text goes into the script.
		result = buffer.toString().trim();
		
		CJOGLog.e(TAG, "Http Result : " + result);
		
		return result;
	}
}
