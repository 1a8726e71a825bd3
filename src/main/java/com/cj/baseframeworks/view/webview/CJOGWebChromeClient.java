package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Base WebChromeClient of the app's pages. Holds the file chooser entry older WebViews call for
 * a page's file input; subclasses that can pick a file override it.
 */
public class CJOGWebChromeClient extends WebChromeClient {

	public CJOGWebChromeClient(Context context) {
		super();
	}

	/**
	 * No chooser here: the page gets null, so its file input is not left waiting.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// The callback must get exactly one value, null included; an unanswered callback keeps the
		// file input from opening again.
		uploadMsg.onReceiveValue(null);
	}
}
