/*
 * The multipart entity is built once in the constructor and read back twice by Volley when the
 * request is sent: its header through getBodyContentType and its bytes through getBody.
 * parseNetworkResponse turns the reply bytes into text on Volley's worker thread, and
 * deliverResponse then passes that text to the listener.
 */
package com.cj.baseframeworks.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cj.baseframeworks.log.CJOGLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Volley POST request that uploads one file as the multipart/form-data part "file" and hands the
 * response body on as a String.
 */
public class PhotoMultipartRequest extends Request<String> {

	private static final String TAG = PhotoMultipartRequest.class.getSimpleName();

	private static final String FILE_PART_NAME = "file";

	private final Response.Listener<String> mListener;
	private final HttpEntity mHttpEntity;

	public PhotoMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file) {
		super(Method.POST, url, errorListener);

		mListener = listener;

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// The entity holds a file body, so the file's bytes are read when the entity is written in
		// getBody, not here.
		builder.addBinaryBody(FILE_PART_NAME, file);
		mHttpEntity = builder.build();
	}

	@Override
	public String getBodyContentType() {
		// The header value carries the boundary the builder chose, so it only matches the body
		// because both come from the same entity.
		return mHttpEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mHttpEntity.writeTo(bos);
		} catch (IOException e) {
			CJOGLog.e(TAG, "getBody() IOException : " + e.getMessage());
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset is taken from the response's Content-Type header, or Volley's default
			// when there is none; a charset the platform cannot decode falls back to the platform
			// default below.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
