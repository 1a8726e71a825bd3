/*
 * WebView that sets a custom user agent, its own view and chrome clients, and a JavaScript bridge
 * in every constructor. It turns touch and scroll callbacks into drag and scroll start and end
 * events for an OnScrollListener. Page script calls postMessage with a JSON string, and the bridge
 * maps its method field to a CJOGApp URI that it hands to the view client's callAppFunction on the
 * UI thread. Scroll tracking shares three flags between onTouchEvent, onScrollChanged and a
 * main-thread handler that marks the end of scrolling after a quiet period.
 */
package com.lansato.oshopping.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalWebView extends CJOGWebView {
	private static final String TAG = "GlobalWebView";
	private GlobalWebViewClient mGlobalWebViewClient;
	private GlobalWebChromeClient mGlobalWebChromeClient;
	private OnScrollListener mScrollListener;
	
	public GlobalWebView(Context context) {
		super(context);
		
		init();
	}

	public GlobalWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}

	public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		init();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void init(){
		WebSettings webSettings = getSettings();
		// Builds the user agent from the default one through WebUtil, using the context held by
		// the base class.
		webSettings.setUserAgentString(WebUtil.getWebUserAgent(mContext, webSettings.getUserAgentString()));
		
		mGlobalWebViewClient = new GlobalWebViewClient(mContext);
		mGlobalWebChromeClient = new GlobalWebChromeClient(mContext, this);
		
		setWebViewClient(mGlobalWebViewClient);
		setWebChromeClient(mGlobalWebChromeClient);
		
		// Exposes the bridge to page script as the global object cjoglobal, as in
		// cjoglobal.postMessage(json).
		addJavascriptInterface(new AppBridgeInterface(), "cjoglobal");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A new touch arms the flag, so the next scroll change counts as the start of a drag.
			bIsFirstScrolling = true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// On finger up, only a touch that actually scrolled is reported as the end of a drag;
			// a plain tap leaves bIsDragging false.
			if(bIsDragging){
				if(mScrollListener != null) mScrollListener.onEndDragging(getScrollX(), getScrollY());
				bIsDragging = false;
			}
		}
		return super.onTouchEvent(event);
	}
	
	boolean bIsFirstScrolling = false;
	/**
	 * True from the start of a drag until the end-of-scroll handler runs, so it also covers a
	 * fling after the finger lifts.
	 */
	boolean bIsScrolling = false;
	boolean bIsDragging = false;
	
	// Reports the end of scrolling once no scroll change arrived for 100 ms
	Handler postEndScrollingChecker = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs only after 100 ms pass with no new scroll change, because each change removes
			// and reposts message 0.
			bIsScrolling = false;
			if(mScrollListener != null) mScrollListener.onEndScroll(getScrollX(), getScrollY());
		}
	};
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// With no listener set, nothing is tracked and no end message is scheduled.
		if(mScrollListener != null){
			if(bIsFirstScrolling){
				// A new drag that starts while an earlier scroll is still moving first reports
				// that earlier scroll as ended.
				if(bIsScrolling){
					mScrollListener.onEndScroll(getScrollX(), getScrollY());
				}
				bIsFirstScrolling = false;
				mScrollListener.onStartDragging(l, t);
				bIsScrolling = true;
				bIsDragging = true;
			}
			mScrollListener.onScroll(l, t);
			// Removing the pending message and posting a new one pushes the end-of-scroll report
			// to 100 ms after the latest change.
			postEndScrollingChecker.removeMessages(0);
			postEndScrollingChecker.sendEmptyMessageDelayed(0, 100);
		}
	}
	
	public int getScrollHeight(){
		return computeVerticalScrollRange();
	}
	
	public void setOnScrollListener(OnScrollListener scrollListener){
		mScrollListener = scrollListener;
	}
	
	public GlobalWebViewClient getCJWOWWebViewClient(){
		return mGlobalWebViewClient;
	}
	
	public GlobalWebChromeClient getCJWOWWebChromeClient(){
		return mGlobalWebChromeClient;
	}
	
	private class AppBridgeInterface {
		@JavascriptInterface
		public String postMessage(final String data) {
			if(mGlobalWebViewClient == null) return null;
			
			post(new Runnable() {
				@Override
				public void run() {
					CJOGLog.d("postMessage : " + data + System.currentTimeMillis());
					try {
						Uri.Builder builder = new Uri.Builder().scheme("CJOGApp");
						final JSONObject jsonObject = new JSONObject(data);
						final String method = jsonObject.getString("method");
						// Method names match case-insensitively, and an unknown method leads to no
						// call.
						if("cartCount".equalsIgnoreCase(method)){
							builder.authority("CartCount").appendQueryParameter("count", jsonObject.getString("count"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("loginSuccess".equalsIgnoreCase(method)){
							builder.authority("LoginSuccess");
							builder.appendQueryParameter("info", jsonObject.getString("info"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("logout".equalsIgnoreCase(method)){
							builder.authority("Logout");
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("externalOpen".equalsIgnoreCase(method)){
							builder.authority("ExternalOpen");
							builder.appendQueryParameter("url", jsonObject.getString("url"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("eventLayer".equalsIgnoreCase(method)){
							builder.authority("EventLayer");
							builder.appendQueryParameter("state", jsonObject.getString("state"));
							// The callback is optional here and in eventPopupLayer, while a
							// missing required field throws JSONException.
							if(jsonObject.has("callback")){
								builder.appendQueryParameter("callback", jsonObject.getString("callback"));
							}
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("eventPopupLayer".equalsIgnoreCase(method)){
							builder.authority("EventPopupLayer");
							builder.appendQueryParameter("state", jsonObject.getString("state"));
							if(jsonObject.has("callback")){
								builder.appendQueryParameter("callback", jsonObject.getString("callback"));
							}
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("loadingBar".equalsIgnoreCase(method)){
							builder.authority("LoadingBar");
							builder.appendQueryParameter("state", jsonObject.getString("state"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("headerTitle".equalsIgnoreCase(method)){
							builder.authority("HeaderTitle");
							builder.appendQueryParameter("title", jsonObject.getString("title"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("pointAmount".equalsIgnoreCase(method)){
							builder.authority("PointAmount");
							builder.appendQueryParameter("point", jsonObject.getString("point"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("reviewImageUpload".equalsIgnoreCase(method)){
							builder.authority("ReviewImageUpload");
							builder.appendQueryParameter("url", jsonObject.getString("url"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}
						else if("detailPage".equalsIgnoreCase(method)){
							builder.authority("DetailPage");
							builder.appendQueryParameter("title", jsonObject.getString("title"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}
						else if("notiCount".equalsIgnoreCase(method)){
							builder.authority("NotiCount");
							builder.appendQueryParameter("count", jsonObject.getString("count"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}else if("listSelected".equalsIgnoreCase(method)){
							builder.authority("ListSelected");
							builder.appendQueryParameter("id", jsonObject.getString("id"));
							mGlobalWebViewClient.callAppFunction(builder.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			});
			return null;
		}
	}
	
	/**
	 * Reports the start and end of a finger drag, each scroll change, and the end of scrolling
	 * once it has been still for 100 ms.
	 */
	public interface OnScrollListener {
		void onStartDragging(int l, int t);
		void onScroll(int l, int t);
		void onEndDragging(int l, int t);
		void onEndScroll(int l, int t);
	}
}
