package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient of the app's pages; keeps the Context its subclasses start activities and
 * read preferences with.
 */
public class CJOGWebViewClient extends WebViewClient {

	protected Context mContext;

	public CJOGWebViewClient(Context context) {
		// The Context is kept as given, not turned into the application Context, so an Activity
		// can still start screens.
		mContext = context;
	}
}
