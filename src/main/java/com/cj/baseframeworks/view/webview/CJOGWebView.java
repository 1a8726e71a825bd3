package com.cj.baseframeworks.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base WebView of the app's pages: script, DOM storage and windows opened by script are allowed
 * (the WebChromeClient decides what an opened window becomes).
 */
public class CJOGWebView extends WebView {

	protected Context mContext;

	public CJOGWebView(Context context) {
		super(context);

		// Every constructor ends here, so views built in code and from layouts get the same
		// settings.
		initWebView(context);
	}

	public CJOGWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initWebView(context);
	}

	public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initWebView(context);
	}

	public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		initWebView(context);
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initWebView(Context context) {
		mContext = context;
		// The page clients sync cookies through CookieSyncManager, which must exist first.
		CookieSyncManager.createInstance(context);

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		// DOM storage gives pages localStorage and sessionStorage.
		webSettings.setDomStorageEnabled(true);
		// With this on, window.open and target=_blank go to the WebChromeClient's onCreateWindow
		// instead of loading in this view.
		webSettings.setSupportMultipleWindows(true);
		// Script may open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	/**
	 * Reloads the current page. With force, a load still in progress is stopped first, so the
	 * page is fetched again at once (after a login change, a long absence or a load error).
	 */
	public void reload(boolean force) {
		if (force) {
			stopLoading();
		}
		reload();
	}
}
