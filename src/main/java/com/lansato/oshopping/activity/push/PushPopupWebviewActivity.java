/*
 * Shows a pushed web page in a popup web view with a title bar, a back button and a close button,
 * and hands any navigation away from that page back to the caller. onCreate reads the target URL,
 * initLayout wires the views and web view callbacks, and loadPage then loads the URL. The
 * callbacks let the page that is loading finish, while any other link ends the activity with
 * RESULT_OK and the URL in the "url" extra.
 */
package com.lansato.oshopping.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.lansato.oshopping.view.webview.listener.OnWebViewClientListener;

public class PushPopupWebviewActivity extends Activity {

    private static final String TAG = PushPopupWebviewActivity.class.getSimpleName();

    /**
     * Request code offered to callers that start this popup for a result.
     */
    public static final int REQUEST_CODE = 5000;

    private GlobalWebView mWebView;

    private ImageButton mIbPrev;
    private TextView mTvTitle;

    private String mUrl = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getIntent().getStringExtra("extra_push_target_url");

        initLayout();

        loadPage();
    }

    private void initLayout() {
        setContentView(R.layout.activity_popup_webview);

        mWebView = (GlobalWebView) findViewById(R.id.wv_body);

        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mIbPrev.setOnClickListener(mHeaderButtonClickListener);
        findViewById(R.id.ib_close).setOnClickListener(mHeaderButtonClickListener);

        // Callbacks are attached only when the web view supplies a client.
        GlobalWebViewClient mWebViewClient = mWebView.getCJWOWWebViewClient();
        if (mWebViewClient != null) {
            mWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                // Holds the URL of the page currently loading, so that a load request for that
                // same URL is recognised as part of it; it is cleared when a page finishes or a
                // different URL is handed back.
                String redirecUrlCheck = null;

                @Override
                public void onUpdateTitle(String title) {
                    mTvTitle.setText(title.toUpperCase());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Example: after onPageStarted for page A, a request to load A again returns
                    // false and the web view continues; a request for page B clears the record,
                    // returns B to the caller and closes the popup. The URL comparison ignores
                    // case.
                    if (redirecUrlCheck != null && redirecUrlCheck.equalsIgnoreCase(url)) {
                        return false;
                    }
                    redirecUrlCheck = null;

                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                }

                @Override
                public boolean redirectUrl(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    redirecUrlCheck = url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // The back button is shown only while the web view has history to return to.
                    if (mWebView.canGoBack()) {
                        mIbPrev.setVisibility(View.VISIBLE);
                    } else {
                        mIbPrev.setVisibility(View.GONE);
                    }

                    redirecUrlCheck = null;
                }

                @Override
                public void onEventLayer(boolean isOpen, boolean isRotate, String msg) {
                }

                @Override
                public void onListSelected(String position) {
                }

                @Override
                public void onImageUpload(String json) {
                }
            });
        }
    }

    private void loadPage() {
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private View.OnClickListener mHeaderButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ib_prev:
                    onBackPressed();
                    break;
                case R.id.ib_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and leaves the activity only when no history is
        // left; the header back button uses this same path.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
