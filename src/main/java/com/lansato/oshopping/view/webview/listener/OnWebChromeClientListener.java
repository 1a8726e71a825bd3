/*
 * Receives file-chooser requests from web pages, in the older single-Uri form with an accept type
 * and the newer Uri-array form.
 */
package com.lansato.oshopping.view.webview.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface OnWebChromeClientListener {

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
