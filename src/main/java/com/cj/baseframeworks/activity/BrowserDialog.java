/*
 * A dialog fragment that shows one web page under a layer-style header with back and close
 * buttons. It is opened in one of two ways: with a URL to load, or with a Message whose obj is a
 * WebView.WebViewTransport, the way a WebChromeClient hands over a newly requested window. Each
 * show overload sets its own field and clears the other, and onCreateView uses that to choose the
 * path. Page start and finish callbacks toggle a loading indicator and enable the header back
 * button only when the web view has history. The back button steps back through that history and
 * close dismisses the dialog.
 */
package com.cj.baseframeworks.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.lansato.oshopping.view.webview.listener.OnWebViewClientListener;
import com.cj.baseframeworks.view.BaseLoadingProgressView;

/**
 * 브라우저 다이얼로그
 */
public class BrowserDialog extends BaseDialogFragment implements OnHeaderItemListener {

    private HeaderView mHeaderView;

    GlobalWebView mWebView;

    /**
     * When non-null, onCreateView gives the web view to the transport in this message instead of
     * loading mUrl.
     */
    Message mResultMsg;

    String mUrl;

    /**
     * Must run before the view is created, since onCreateView reads these fields. Clearing mUrl
     * makes the transport path the one taken.
     */
    public void show(FragmentManager manager, String tag, Message resultMsg) {
        mResultMsg = resultMsg;
        mUrl = null;
        super.show(manager, tag);
    }

    /**
     * Clearing mResultMsg makes onCreateView load this URL directly.
     */
    public void show(FragmentManager manager, String tag, String url) {
        mUrl = url;
        mResultMsg = null;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_browser, container);

        mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setOnHeaderItemClickListener(this);

        mWebView = (GlobalWebView) view.findViewById(R.id.wv_body);
        mWebView.setTag(this);
        // With multiple-window support off, the web view does not ask for new windows, so links
        // that target a new window load in this same view.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);

        // Installed before any loading starts, so the first page's start and finish callbacks
        // already reach the listener.
        setWebViewInterfaceListener();

        // Exactly one of the two fields is set by the show overloads; a null URL with no message
        // is passed to loadUrl as is.
        if (mResultMsg == null) {
            mWebView.loadUrl(mUrl);
        } else {
            ((WebView.WebViewTransport) mResultMsg.obj).setWebView(mWebView);
            // Sending the message returns the transport, now holding this web view, to the handler
            // that asked for a new window, which then loads the window's content here.
            mResultMsg.sendToTarget();
        }

        analyticCurrentScreen(getClass().getSimpleName());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mWebView != null) {
            // Runs window.close() inside the current page when the dialog is detached.
            mWebView.loadUrl("javascript:window.close();");
        }

    }

    /**
     * 웹뷰 인터페이스 세팅
     */
    private void setWebViewInterfaceListener() {
        // If the web view has no client of this type, no listener is set: the loading indicator is
        // never shown and the back button is never updated.
        GlobalWebViewClient cjwowWebViewClient = mWebView.getCJWOWWebViewClient();

        if (cjwowWebViewClient != null) {
            cjwowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onPageStarted(WebView webView, String url) {
                    BaseLoadingProgressView.show(getActivity());
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    BaseLoadingProgressView.dismiss(getActivity());
                    // The back button is enabled only when there is history to return to, matching
                    // what goBack in onClick can do.
                    if (mWebView.canGoBack()) {
                        mHeaderView.setEnableBackButton(true);
                    } else {
                        mHeaderView.setEnableBackButton(false);
                    }
                }

                @Override
                public void onUpdateTitle(String title) {

                }

                @Override
                public boolean redirectUrl(WebView webView, String url) {
                    // Returning false leaves the URL to the web view to load normally.
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return false;
                }

                @Override
                public void onImageUpload(String maxSize) {

                }

                @Override
                public void onEventLayer(boolean showEventLayer, boolean showReceiveToken, String couponGubun) {

                }

                @Override
                public void onListSelected(String payload) {

                }
            });
        }
    }

    @Override
    public void onClick(int viewId, String data) {
        // Header IDs other than back and close are ignored.
        switch (viewId) {
            case HeaderConstants.HEADER_ID_BACK:
                mWebView.goBack();
                break;

            case HeaderConstants.HEADER_ID_CLOSE:
                dismiss();
                break;
        }
    }
}
