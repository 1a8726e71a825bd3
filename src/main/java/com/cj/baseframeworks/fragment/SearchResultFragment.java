/*
 * Shows a web page given by the "url" argument inside a GlobalWebView, with a search-result header
 * and a footer that follow the page's scroll. The first path segment of that URL is kept. Links
 * whose first segment differs open in a new SearchResultFragment through
 * BaseActivity.showFragment, while same-section links load in place. Links to the login path open
 * a LoginDialog instead, and onLogin closes it and then either reloads the start URL or closes
 * this fragment. The stored login flag is checked again on each virtual resume, so the page
 * reloads when the login state changed while it was hidden.
 */
package com.cj.baseframeworks.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lansato.R;
import com.lansato.oshopping.view.footer.view.FooterView;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.lansato.oshopping.view.webview.GlobalWebChromeClient;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.lansato.oshopping.view.webview.listener.OnWebChromeClientListener;
import com.lansato.oshopping.view.webview.listener.OnWebViewClientListener;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.log.CJOGLog;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements GlobalWebView.OnScrollListener {
    GlobalWebView mWebView;
    View mRootView;
    private String mPathSegment;
    /**
     * Login state read when the view was built; onVirtualResume compares it with the stored value
     * to decide whether to reload.
     */
    boolean bIsLogin = false;

    private HeaderView mHeaderView;
    private FooterView mFooterView;

    @Override
    @SuppressLint("ResourceType")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view's id is set to the layout id as a marker, so a later call returns the same
        // view and web view instead of inflating again and reloading the page.
        if (mRootView == null || R.layout.fragment_webview_sub != mRootView.getId()) {
            mRootView = inflater.inflate(R.layout.fragment_webview_sub, container, false);
            mRootView.setId(R.layout.fragment_webview_sub);

            mWebView = (GlobalWebView) mRootView.findViewById(R.id.wv_body);
            String url = getArguments().getString("url");

            //set PathSegment
            List<String> pathSegmentList = Uri.parse(url).getPathSegments();
            // A URL with no path, such as a bare host, leaves mPathSegment unset rather than
            // failing on get(0).
            if (pathSegmentList.size() != 0) mPathSegment = pathSegmentList.get(0);

            bIsLogin = MallSharedPreference.getIsLogin(getContext());

            mWebView.loadUrl(url);
            // Scroll events come back to this fragment's OnScrollListener methods, which pass them
            // on to the header and footer found just below.
            mWebView.setOnScrollListener(this);

            mHeaderView = (HeaderView) mRootView.findViewById(R.id.layout_header);
            mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH_RESULT);
            mFooterView = (FooterView) mRootView.findViewById(R.id.layout_footer);

            setWebViewInterfaceListener();
        }

        return mRootView;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onVirtualResume() {
        super.onVirtualResume();

        if (mWebView != null) {
            mWebView.onResume();
        }

        // Reading the flag again catches a login or logout made while another screen was in front;
        // the page is then reloaded under the new state.
        boolean tempLogin = MallSharedPreference.getIsLogin(this.getContext());
        if(bIsLogin != tempLogin){
            bIsLogin = tempLogin;
            mWebView.reload();
        }
    }

    @Override
    public void onVirtualPause() {
        super.onVirtualPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Hooks the web view's client and chrome client; each is only wired when the GlobalWebView
     * provides one.
     */
    private void setWebViewInterfaceListener(){
        GlobalWebViewClient cjowWebViewClient = mWebView.getCJWOWWebViewClient();
        if(cjowWebViewClient!=null){
            cjowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean bRet = false;
                    // The hit-test extra and the original URL are only logged and do not affect
                    // the decision.
                    String checkUrl = mWebView.getHitTestResult().getExtra();
                    String originUrl = view.getOriginalUrl();
                    CJOGLog.d(" >>>>> : " + checkUrl);
                    CJOGLog.d(" >>>>> : " + originUrl);

                    if (url.contains("/customer/account/login")) {
                        LoginDialog loginDialog = new LoginDialog();
                        // The dialog is kept in mOpenWindow and shown with the tag "login_dialog",
                        // which is what onLogin matches before dismissing it.
                        mOpenWindow = loginDialog;
                        loginDialog.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        bRet = true;

                    } else {
                        Uri uri = Uri.parse(url);

                        // check homeurl exception
                        if(uri.getPathSegments().size() == 0) return false;
                        // Example: with mPathSegment "search", a link to /search/page2 stays in
                        // this web view, while /product/12 opens a new fragment.
                        String firstPathSegment = uri.getPathSegments().get(0);

                        // The comparison ignores case, so /Search/x counts as the same section as
                        // /search.
                        if (!firstPathSegment.equalsIgnoreCase(mPathSegment)) {
                            ((BaseActivity) (getActivity())).showFragment(new SearchResultFragment(), url);
                            bRet = true;
                        }
                    }

                    // Returning false lets the web view load the URL itself; true means the
                    // fragment has already handled it.
                    return bRet;
                }

                // No redirect handling and no reaction to titles, lists, event layers, uploads or
                // page start and finish.
                @Override
                public boolean redirectUrl(WebView view, String url) {
                    return false;
                }

                @Override
                public void onUpdateTitle(String title) {
                }

                @Override
                public void onListSelected(String string_category_url) {

                }

                @Override
                public void onEventLayer(boolean isShow, boolean isRight, String eventUrl) {

                }

                @Override
                public void onImageUpload(String url) {

                }

                @Override
                public void onPageStarted(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }


            });
        }

        GlobalWebChromeClient cjowWebChromeClient = mWebView.getCJWOWWebChromeClient();
        if(cjowWebChromeClient!=null){
            cjowWebChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener(){
                // Opens a chooser limited to openable images with request code 3; openFileChooser
                // below does the same with request code 2.
                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    startActivityForResult(Intent.createChooser(i,"File Chooser"), 3);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");

                    startActivityForResult(Intent.createChooser(i,"File Chooser"), 2);
                }
            });
        }
    }

    /**
     * The four scroll callbacks forward the same offsets to both header and footer, each skipped
     * while that view is null.
     */
    @Override
    public void onStartDragging(int l, int t) {
        if (mHeaderView != null) {
            mHeaderView.onStartDragging(l, t);
        }
        if (mFooterView != null) {
            mFooterView.onStartDragging(l, t);
        }
    }

    @Override
    public void onScroll(int l, int t) {
        if (mHeaderView != null) {
            mHeaderView.onScroll(l, t);
        }
        if (mFooterView != null) {
            mFooterView.onScroll(l, t);
        }
    }

    @Override
    public void onEndDragging(int l, int t) {
        if (mHeaderView != null) {
            mHeaderView.onEndDragging(l, t);
        }
        if (mFooterView != null) {
            mFooterView.onEndDragging(l, t);
        }
    }

    @Override
    public void onEndScroll(int l, int t) {
        if (mHeaderView != null) {
            mHeaderView.onEndScroll(l, t);
        }
        if (mFooterView != null) {
            mFooterView.onEndScroll(l, t);
        }
    }

    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);

        // Only a login started from this fragment's own dialog is handled here; other login
        // broadcasts just reach the base class.
        if (mOpenWindow != null && mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {
            mOpenWindow.dismiss();
            mOpenWindow = null;

            // On success the start URL from the arguments is loaded again. On cancel the fragment
            // is closed only if the page has no title yet, meaning nothing useful was shown behind
            // the dialog.
            if (intent.getBooleanExtra("success", false)) {
                // Login success, reload
                mWebView.loadUrl(getArguments().getString("url"));
            } else if (mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0) {
                // Login cancel, dismiss
                ((BaseActivity) getActivity()).dismissFragment();
            }
        }
    }
}
