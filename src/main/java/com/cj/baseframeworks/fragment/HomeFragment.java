/*
 * Shows the shop's home page in a GlobalWebView inside a pull-to-refresh container, with a header
 * and an optional footer that react to the page's scrolling. onCreateView builds the view once and
 * caches it, so later calls return the same web view with no reload. The web client listener sends
 * each navigation to one of four places: a login dialog, the web view itself, a sub fragment or an
 * outside app. Layer events from the page change header and footer state, save that state, and run
 * a page callback when the layer closes. onVirtualResume reloads the page when the login state has
 * changed or ten minutes have passed since the last page start.
 */
package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lansato.R;
import com.lansato.oshopping.view.footer.view.FooterView;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.lansato.oshopping.view.webview.GlobalWebChromeClient;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.lansato.oshopping.view.webview.listener.OnWebChromeClientListener;
import com.lansato.oshopping.view.webview.listener.OnWebViewClientListener;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.BaseLoadingProgressView;

/**
 * Implements the web view's scroll listener so that drag and scroll events can be passed on to the
 * header and footer.
 */
public class HomeFragment extends BaseFragment implements GlobalWebView.OnScrollListener {
    SwipeRefreshLayout mRefreshLayout;
    private HeaderView mHeaderView;

    private FooterView mFooterView;
    /**
     * Cleared once a touch moves more than 30 px sideways, so a horizontal swipe inside the page
     * can't start a pull-to-refresh; set again on down, up and cancel.
     */
    private boolean bIsEnableRefresh;
    /**
     * Root view kept across onCreateView calls; once set, the same view and loaded page are
     * returned.
     */
    private View mLoadView;

    /**
     * Argument key for the URL that onLogin loads after a successful login.
     */
    public static final String REQUEST_URL = "url";
    long reloadCheckTime;   //마지막으로 로딩한 시간
    /**
     * Login state at the last load; onVirtualResume compares it with the stored state to decide on
     * a reload.
     */
    boolean bIsLogin = false;

    /**
     * Name of the page's JavaScript function to run when the layer closes; null when none was
     * given.
     */
    private String layerCloseCallback = null;

    OnHeaderItemListener mOnHeaderItemListener = new OnHeaderItemListener() {
        @Override
        public void onClick(int action, String url) {
            switch (action) {
                case HeaderConstants.HEADER_ID_LOGO: // home
                    goHome();
                    break;
                case HeaderConstants.HEADER_ID_CART: // cart
                    goCart();
                    break;
                case HeaderConstants.HEADER_ID_SEARCH: // search
                    SearchDialog searchDialog = new SearchDialog();
                    searchDialog.show(getActivity().getSupportFragmentManager(), "search_dialog", true);
                    break;
                // Casts the host to BaseActivity, so the fragment must live in one for this
                // action.
                case HeaderConstants.HEADER_ID_QR_SCAN: { // QR code scan
                    ((BaseActivity) getActivity()).goQrcodeScan();
                }
            }
        }

        @Override
        public void onSearch(String s) {

        }

        @Override
        public void onChangedSearchText(String s) {

        }
    };

    GlobalWebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set even when the cached view is returned, because the fragment becomes active again
        // either way.
        bIsActive = true;

        // A cached view skips all setup below, including the initial page load.
        if (mLoadView != null) {
            return mLoadView;
        }
        reloadCheckTime = System.currentTimeMillis();

        mLoadView = getView(inflater, R.layout.fragment_webview_home);
        mWebView = mLoadView.findViewById(R.id.wv_body);

        // History and cache are cleared before the first load, so the page starts without earlier
        // entries or cached content.
        mWebView.clearHistory();
        mWebView.clearCache(true);

        mRefreshLayout = mLoadView.findViewById(R.id.swiperefresh);
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Returning true blocks the refresh gesture, so refresh can start only when the
                // page is at its top, the touch is not a sideways swipe and no layer is showing.
                return mWebView.getScrollY() != 0 || !bIsEnableRefresh || isShowingLayer();
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            // X position of the last ACTION_DOWN, the reference point for the sideways check.
            float initDownPositionX = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    initDownPositionX = event.getX();
                    bIsEnableRefresh = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // For example, a touch that goes down at x=100 and moves to x=135 differs by
                    // 35, which is more than 30, so refresh stays off until the touch ends.
                    if (bIsEnableRefresh && Math.abs(initDownPositionX - event.getX()) > 30)
                        bIsEnableRefresh = false;
                } else {
                    bIsEnableRefresh = true;
                    // On cancel, the web view first gets a move that sits back at the down x, then
                    // the cancel itself, so it closes the gesture where it began; returning true
                    // consumes the original event.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        event.setAction(MotionEvent.ACTION_MOVE);
                        event.offsetLocation(initDownPositionX - event.getX(), 0);
                        mWebView.onTouchEvent(event);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        mWebView.onTouchEvent(event);
                        return true;
                    }
                }

                return false;
            }
        });
        // Sets the spinner's start and end offsets to 40dp and 100dp in pixels; at density 2 that
        // is 80 px and 200 px.
        mRefreshLayout.setProgressViewOffset(true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the loading view that onPageStarted shows covers
                // the reload instead.
                mRefreshLayout.setRefreshing(false);
                // With no URL loaded yet, a reload has nothing to repeat, so the start page is
                // loaded instead.
                if (mWebView.getUrl() == null || mWebView.getUrl().length() <= 0) {
                    mWebView.loadUrl(URLManager.getWebUrl(getContext(), 1000));
                } else {
                    mWebView.reload();
                }
            }
        });

        // Recorded before the first load so that onVirtualResume has a login state to compare
        // against.
        bIsLogin = MallSharedPreference.getIsLogin(getContext());
        mWebView.loadUrl(URLManager.getWebUrl(getContext(), 1000));
        mWebView.setOnScrollListener(this);

        mHeaderView = mLoadView.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.HOME);
        mHeaderView.setOnHeaderItemClickListener(mOnHeaderItemListener);
        mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        mHeaderView.findViewById(R.id.layout_search).setBackgroundResource(R.drawable.bg_home_search_input);

        // Must run after mWebView is found, since it attaches listeners to the web view's clients.
        setWebViewInterfaceListener();
        return mLoadView;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The footer comes from outside and may be null; each use in this class checks for null first.
     */
    public void setFooterView(FooterView mFooterView) {
        this.mFooterView = mFooterView;
    }

    @Override
    public void onResume() {
        // mWebView is null until onCreateView has run, so the lifecycle calls are guarded.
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

            // This local shadows the field; the field is read through this.bIsLogin below.
            boolean bIsLogin = MallSharedPreference.getIsLogin(getContext());
            long curTime = System.currentTimeMillis();
            // 10 * 60 * 1000 is 600000 ms, or ten minutes; with the last page start at time t, a
            // resume at t + 600000 or later reloads even if the login state has not changed.
            if (this.bIsLogin != bIsLogin || reloadCheckTime + 10 * 60 * 1000 <= curTime) {
                this.bIsLogin = bIsLogin;
                mWebView.reload(true);
            }

            // Applies the header state saved by onEventLayer and onPageStarted, which may have
            // changed while this fragment was in the background.
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setFixedHeader(getFragmentState(FragemntState.FIXED_HEADER));
            mHeaderView.setEnabled(getFragmentState(FragemntState.ENABLE_HEADER));
        }

        // The footer gets the same saved state; whether it is shown or hidden follows SHOW_FOOTER.
        if (mFooterView != null) {
            mFooterView.setFixedFooter(getFragmentState(FragemntState.FIXED_FOOTER));
            mFooterView.setEnabled(getFragmentState(FragemntState.ENABLE_FOOTER));
            if (getFragmentState(FragemntState.SHOW_FOOTER))
                mFooterView.show();
            else
                mFooterView.hide();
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
     * Each listener is attached only when the web view returns its client; a null client leaves
     * that listener unset.
     */
    private void setWebViewInterfaceListener() {
        GlobalWebViewClient globalWebViewClient = mWebView.getCJWOWWebViewClient();
        if (globalWebViewClient != null) {
            globalWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onUpdateTitle(String pageTitle) {
                }

                @Override
                public void onListSelected(String str) {
                }

                @Override
                public boolean redirectUrl(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    // The loading view is shown only while no splash view is on screen, so it
                    // never sits over the splash.
                    if (getActivity() != null && getActivity().findViewById(R.id.splash) == null) {
                        BaseLoadingProgressView.show(HomeFragment.this);
                    }

                    // Each page start resets the timer, so the ten-minute reload check counts from
                    // the latest navigation.
                    reloadCheckTime = System.currentTimeMillis();
                    // A layer still open when a new page starts is reset: header and footer become
                    // visible and unfixed, and the saved state matches that, with flags paired by
                    // index (ENABLE_HEADER true through FIXED_FOOTER false).
                    if (isShowingLayer()) {
                        mHeaderView.show();
                        mHeaderView.setFixedHeader(false);
                        setFragmentState(new FragemntState[]{FragemntState.ENABLE_HEADER, FragemntState.SHOW_HEADER, FragemntState.FIXED_HEADER,
                                FragemntState.ENABLE_FOOTER, FragemntState.SHOW_FOOTER, FragemntState.FIXED_FOOTER}, new boolean[]{true, true, false, true, true, false});
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    BaseLoadingProgressView.dismiss(HomeFragment.this);
                    if (getActivity() != null) {
                        // Gesture paging is turned back on only while this fragment is active.
                        if (bIsActive && getActivity() != null) {
                            ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                        }

                        // The splash view is removed after the first page finishes; later loads
                        // find none and skip this.
                        View splash = getActivity().findViewById(R.id.splash);
                        if (splash != null) {
                            ViewGroup viewGroup = (ViewGroup) splash.getParent();
                            viewGroup.removeView(splash);
                        }

                        // A finished page while logged out clears the easy-login-try flag.
                        if (!MallSharedPreference.getIsLogin(getActivity()) && MallSharedPreference.getEasyLoginTry(getActivity())) {
                            MallSharedPreference.setEasyLoginTry(getActivity(), false);
                        }
                    }
                }

                @Override
                public void onEventLayer(boolean isShow, boolean isFixedHeader, String callbackFuncName) {
                    if (isShow) {
                        if (isFixedHeader) {
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(true);
                                mHeaderView.hide();
                            }

                            // The footer is changed only while this fragment is active; the saved
                            // state below still records the change for onVirtualResume.
                            if (mFooterView != null && bIsActive) {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                            }

                            layerCloseCallback = callbackFuncName;
                            showLayer();
                            HomeFragment.this.setFragmentState(new FragemntState[]{FragemntState.SHOW_HEADER, FragemntState.FIXED_HEADER, FragemntState.SHOW_FOOTER, FragemntState.FIXED_FOOTER}, new boolean[]{false, true, false, true});
                        } else {
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(false);
                                mHeaderView.show();
                            }

                            if (mFooterView != null && bIsActive) {
                                mFooterView.setFixedFooter(false);
                                mFooterView.show();
                            }

                            // Cleared before dismissLayer, so closing the layer from here runs no
                            // page callback.
                            layerCloseCallback = null;
                            dismissLayer();
                            HomeFragment.this.setFragmentState(new FragemntState[]{FragemntState.SHOW_HEADER, FragemntState.FIXED_HEADER, FragemntState.SHOW_FOOTER, FragemntState.FIXED_FOOTER}, new boolean[]{true, false, true, false});
                        }
                    } else {
                        if (isFixedHeader) {
                            // The callback is stored before showLayer so a later dismissLayer can
                            // run it.
                            layerCloseCallback = callbackFuncName;
                            showLayer();

                            mHeaderView.setEnabled(false);
                            if (mFooterView != null) {
                                mFooterView.setEnabled(false);
                            }
                            HomeFragment.this.setFragmentState(new FragemntState[]{FragemntState.ENABLE_HEADER, FragemntState.ENABLE_FOOTER}, new boolean[]{false, false});
                        } else {
                            layerCloseCallback = null;
                            mHeaderView.setEnabled(true);
                            if (mFooterView != null) {
                                mFooterView.setEnabled(true);
                            }
                            dismissLayer();
                            HomeFragment.this.setFragmentState(new FragemntState[]{FragemntState.ENABLE_HEADER, FragemntState.ENABLE_FOOTER}, new boolean[]{true, true});
                        }
                    }
                }

                @Override
                public void onImageUpload(String data) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returns false only for the main page, which the web view loads itself; every
                    // other URL is handled here and returns true.
                    Uri uri = Uri.parse(url);
                    if (uri.getPath().contains("/customer/account/login") || uri.getPath().contains("/customer/account/logout")) {
                        if (getActivity() != null) {
                            // Stored in mOpenWindow so onLogin can find it by its "login_dialog"
                            // tag and dismiss it.
                            LoginDialog loginDialog = new LoginDialog();
                            mOpenWindow = loginDialog;
                            loginDialog.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        }
                    } else if (WebUtil.isMainPage(getContext(), url)) {
                        return false;
                    } else if (url.contains(URLManager.getHost(getActivity())) || url.contains(URLManager.getHost(getActivity(), true))) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showSubFragment(url);
                        }
                    } else {
                        // Any other URL is passed to an outside app through ACTION_VIEW.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(i);
                    }
                    return true;
                }
            });
        }

        GlobalWebChromeClient globalWebChromeClient = mWebView.getCJWOWWebChromeClient();
        if (globalWebChromeClient != null) {
            globalWebChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener() {
                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // Stored for BaseFragment, which hands the chosen files back through this
                    // callback once the result arrives.
                    filePathCallbackLollipop = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Limits the chooser to images.
                    intent.setType("image/*");
                    // Request code 3 is used for the multi-file callback and 2 for the older
                    // single-file one. BaseFragment's result handler tells them apart by these codes.
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), 3);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType) {
                    // Stored in the single-file field; it pairs with request code 2 below.
                    filePathCallbackNormal = uriValueCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
                }
            });
        }
    }

    @Override
    public void onStartDragging(int x, int y) {
        if (mHeaderView != null)
            mHeaderView.onStartDragging(x, y);

        if (mFooterView != null)
            mFooterView.onStartDragging(x, y);
    }

    @Override
    public void onScroll(int x, int y) {
        if (mHeaderView != null)
            mHeaderView.onScroll(x, y);

        if (mFooterView != null)
            mFooterView.onScroll(x, y);
    }

    @Override
    public void onEndDragging(int x, int y) {
        if (mHeaderView != null)
            mHeaderView.onEndDragging(x, y);

        if (mFooterView != null)
            mFooterView.onEndDragging(x, y);
    }

    @Override
    public void onEndScroll(int x, int y) {
        if (mHeaderView != null)
            mHeaderView.onEndScroll(x, y);

        if (mFooterView != null) {
            mFooterView.onEndScroll(x, y);

            // Near the page's end the footer is shown again. Example: scroll height 3000, view
            // height 1500 and header height 100 give 1400, so when y is 1400 or more and the
            // footer is neither fixed nor fully in place (translationY > 0), it is shown.
            if (mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight() <= y && !mFooterView.getFixedFooter() && mFooterView.getTranslationY() > 0) {
                mFooterView.show();
            }
        }
    }

    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);
        // Reacts only when the open window is the login dialog that shouldOverrideUrlLoading
        // opened.
        if (mOpenWindow != null && mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {
            mOpenWindow.dismiss();
            mOpenWindow = null;

            if (mWebView != null) {
                // On success, loads the URL saved under REQUEST_URL in the arguments; if it failed
                // and the page has no title, nothing usable is behind the dialog, so the fragment
                // is dismissed.
                if (intent.getBooleanExtra("success", false) && this.getArguments() != null) {
                    mWebView.loadUrl(getArguments().getString(REQUEST_URL));
                    bIsLogin = true;
                } else {
                    String pageTitle = mWebView.getTitle();
                    pageTitle = pageTitle == null ? "" : pageTitle.trim();
                    if (pageTitle.length() == 0) {
                        ((BaseActivity) getActivity()).dismissFragment();
                    }
                }

                // Counts are refreshed after each login attempt, since the cart and notification
                // counts can depend on the account.
                mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
                mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
            }
        }
    }

    @Override
    public void goHome() {
        // Loads the start URL when nothing is loaded or the content is shorter than the view;
        // otherwise the page's own goMainPage function is asked to navigate.
        if (mWebView.getUrl() == null || mWebView.getUrl().length() <= 0 || mWebView.getContentHeight() < mWebView.getHeight()) {
            mWebView.loadUrl(URLManager.getWebUrl(getActivity(), 1000));
        } else {
            mWebView.loadUrl("javascript:goMainPage();");
        }
    }

    @Override
    public void onLogout(Context context, Intent intent) {
        super.onLogout(context, intent);
        if (mHeaderView != null) {
            // The cart count is reset and the login flag cleared, so the next onVirtualResume sees
            // the change and reloads.
            mHeaderView.setCartCount("0");
        }
        bIsLogin = false;
    }

    @Override
    public void onCartCount(Context context, Intent intent) {
        super.onCartCount(context, intent);
        // A missing extra leaves the header's count as it was.
        String count = intent.getStringExtra("extra_cart_count");
        if (count != null) {
            if (mHeaderView != null) {
                mHeaderView.setCartCount(count);
            }
        }
    }

    @Override
    public void onLocaleChanged() {
        if (mHeaderView != null) {
            mHeaderView.onLocaleChanged();
        }
    }

    @Override
    public void dismissLayer() {
        // The page's close callback runs as the layer closes; a bare name gets "()" added.
        if (bIsShowLayer && layerCloseCallback != null) {
            // Runs only while a layer is shown. For example, "closeLayer" becomes
            // "javascript:closeLayer();" and "closeLayer(1)" becomes "javascript:closeLayer(1);".
            mWebView.loadUrl("javascript:" + layerCloseCallback + (layerCloseCallback.endsWith(")") ? ";" : "();"));
        }

        super.dismissLayer();
    }
}
