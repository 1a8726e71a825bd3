/*
 * Callbacks for web view events: page start and finish, title updates, the event layer, list
 * selection and image upload, plus two URL checks that return a boolean.
 */
package com.lansato.oshopping.view.webview.listener;

import android.webkit.WebView;

public interface OnWebViewClientListener {

    void onPageStarted(WebView view, String url);
    void onPageFinished(WebView view, String url);
    void onUpdateTitle(String title);
    void onEventLayer(boolean visible, boolean back, String options);
    void onListSelected(String type);
    void onImageUpload(String type);
    boolean shouldOverrideUrlLoading(WebView view, String url);
    boolean redirectUrl(WebView view, String url);
}
