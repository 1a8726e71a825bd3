/*
 * Hosts one web page, whose URL comes from the "url" argument, inside a GlobalWebView, and keeps a
 * HeaderView and an injected FooterView in step with that page. onCreateView parses the URL, picks
 * the header type, and records header and footer flags through setFragmentState. It then wires the
 * header clicks and the web client callbacks that react to page loads, link clicks and layer
 * events from the page. onVirtualResume replays the recorded flags onto the views, so every direct
 * header or footer change here is paired with a matching setFragmentState call. Login, logout,
 * cart and notification callbacks refresh the header counters.
 */
package com.cj.baseframeworks.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Implements GlobalWebView.OnScrollListener so that the web view's drag and scroll events reach
 * the header and footer, which slide in response.
 */
public class SubFragment extends BaseFragment implements GlobalWebView.OnScrollListener {
    SwipeRefreshLayout mRefreshLayout;

    GlobalWebView mWebView;

    View mRootView;

    /**
     * Inflated root view; onCreateView returns it unchanged when its id equals the layout resource
     * id, so a second view creation neither inflates again nor reloads the URL.
     */
    private View mLoadView;

    /**
     * Registered in onVirtualResume and removed in onVirtualPause, so only the visible fragment
     * moves the footer. It acts only when the previous height was positive and the height changed.
     * Example: oldBottom 1000, footer height 120, new bottom 1200 gives 1200 > 1120, so the
     * show-or-hide test below runs; a new bottom of 1100 is not above 1120, so the footer is fixed
     * and hidden.
     */
    View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The footer is injected separately and may still be null, and the web view may not
            // have a URL yet; in either case the layout change is ignored.
            if (mFooterView == null || mLastPathSegment == null || mWebView == null || mWebView.getUrl() == null) {
                return;
            }

            int oldHeight = oldBottom - oldTop;
            if (oldHeight > 0) {
                if (v.getHeight() != oldHeight) {
                    if (bottom > oldBottom + mFooterView.getHeight()) {
                        // && binds tighter than ||, so an open layer alone shows the footer, even
                        // on a product view URL. Without a layer, the footer is shown only on
                        // non-.html pages or root category pages, and never on product view URLs.
                        if (isShowingLayer() ||
                                (!mLastPathSegment.contains(".html") || mLastPathSegment.contains(URLManager.rootCategoryKey()) ||
                                        mWebView.getUrl().contains(URLManager.rootCategoryPath())) && (mWebView.getUrl() == null || !mWebView.getUrl().contains("product/view/id"))) {
                            mFooterView.setFixedFooter(false);
                            mFooterView.show();
                        } else {
                            mFooterView.setFixedFooter(true);
                            mFooterView.hide();
                        }
                    } else {
                        mFooterView.setFixedFooter(true);
                        mFooterView.hide();
                    }
                }
            }
        }
    };

    private HeaderView mHeaderView;
    private FooterView mFooterView;

    private String mPathSegment;
    private String mLastPathSegment;

    boolean bIsLogin = false;

    /**
     * Non-null only while the category select layer opened from the header title is on screen;
     * isShowingLayer and dismissLayer check it first.
     */
    private SelectLayerFragment mSelectLayer = null;
    /**
     * Raw list that holds CategoryItem entries (set by loadCategory) or TvChannel entries (the
     * onair branch); elements are cast to MenuCategoryData.Item. While it is null, the header
     * title comes from the page through onUpdateTitle.
     */
    private ArrayList mCategories;

    int iCurrentCategoryModule = 0;
    /**
     * Position in mCategories of the entry shown as the header title and passed to the select
     * layer as its initial selection.
     */
    int iCurrentCategoryIndex = 0;

    /**
     * Matches url against the cached category JSON. Only the first category group is scanned: an
     * item matches when url starts with its url, or with any child item's url. In both cases the
     * index is the top-level position. The first match in list order wins. Example: with items
     * ".../women" then ".../women-shoes", the URL ".../women-shoes/1" already matches ".../women"
     * at index 0. Returns false and leaves mCategories null when nothing matches.
     */
    private boolean loadCategory(String url) {
        Gson gson = new Gson();
        // Cleared first, so a failed lookup never keeps the list from an earlier call; callers
        // test mCategories for null instead of the return value.
        mCategories = null;
        String category = MallSharedPreference.getCategoryData(getActivity());
        MenuCategoryData data = gson.fromJson(category, MenuCategoryData.class);


        if (data != null && data.categories.size() > 0) {
            ArrayList<MenuCategoryData.CategoryItem> items = data.categories.get(0).items;
            for (int i = 0; i < items.size(); i++) {
                MenuCategoryData.CategoryItem item = items.get(i);
                if (url.startsWith(item.url)) {
                    iCurrentCategoryModule = 0;
                    iCurrentCategoryIndex = i;
                    mCategories = data.categories.get(0).items;
                    return true;
                } else if (item.items != null) {
                    for (int j = 0; j < item.items.size(); j++) {
                        if (url.startsWith(item.items.get(j).url)) {
                            iCurrentCategoryModule = 0;
                            iCurrentCategoryIndex = i;
                            mCategories = data.categories.get(0).items;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Marked active before the cached view may be returned, so footer updates gated on
        // bIsActive also run for a reused view.
        bIsActive = true;

        if (mLoadView != null && mLoadView.getId() == R.layout.fragment_webview_sub) {
            return mLoadView;
        }

        mLoadView = getView(inflater, R.layout.fragment_webview_sub);

        mWebView = (GlobalWebView)mLoadView.findViewById(R.id.wv_body);
        String url = getArguments().getString("url");

        final Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        // Falls back to an empty string so the many contains() checks on the segment never see
        // null.
        mLastPathSegment = (lastPathSegment != null) ? lastPathSegment : "";

        mPathSegment = uri.getPath();
        // The trailing slash is removed so the path compares equal with the stripped path in
        // shouldOverrideUrlLoading; "/sale/list/" becomes "/sale/list".
        if (mPathSegment.endsWith("/")) mPathSegment = mPathSegment.substring(0, mPathSegment.length() - 1);

        // Login state at creation; onVirtualResume compares against it to decide whether to reload
        // the page.
        bIsLogin = MallSharedPreference.getIsLogin(getContext());

        mWebView.loadUrl(url);
        mWebView.setOnScrollListener(this);

        mHeaderView = (HeaderView)mLoadView.findViewById(R.id.layout_header);
        // Header type, first matching rule wins: a host not contained in the app host gets no
        // header; then the URL manager's entries 1009 and 1007 are tested, then "onair" pages, and
        // otherwise category lookup. An empty last segment is contained in any string, so such
        // URLs reach the 1009 branch when the host check passes.
        if(uri.getHost() != null && !URLManager.getHost(getActivity()).contains(uri.getHost())){
            mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
        }else if(URLManager.getWebUrl(getActivity(), 1009).contains(mLastPathSegment)) {
            mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH_RESULT);
        } else if(URLManager.getWebUrl(getActivity(), 1007).endsWith(mLastPathSegment)){
            mHeaderView.setHeaderType(HeaderView.TypeHeader.MYZONE);
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
        }else if(mLastPathSegment.contains("onair")) {
            mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
            // Channel list taken from the same cached JSON as categories. The title uses
            // iCurrentCategoryIndex, which is 0 on a fresh fragment.
            MenuCategoryData data = new Gson().fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);
            if (data != null) {
                mCategories = data.channels;
                mHeaderView.setTitle(((MenuCategoryData.TvChannel) mCategories.get(iCurrentCategoryIndex)).name);
            }
            mHeaderView.setFixedHeader(true);

            // The footer may not be injected yet, so the flags are also recorded below;
            // onVirtualResume then applies them once the footer exists.
            if (mFooterView != null) {
                mFooterView.show();
                mFooterView.setFixedFooter(true);
            }

            setFragmentState(
                    new FragemntState[] {
                            FragemntState.FIXED_HEADER,
                            FragemntState.FIXED_FOOTER
                    },
                    new boolean[] {true, true}
            );

        }else {
            // Fills mCategories and iCurrentCategoryIndex when the URL falls under a cached
            // category. The SELECT header below is used only when the URL is under the root
            // category path and a match was found.
            loadCategory(url);
            if(!url.contains(URLManager.rootCategoryPath()) || mCategories == null) {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);

                // Product view URLs, and .html pages outside root and custom category paths, start
                // with the footer fixed and hidden. The same test is repeated in onEventLayer and
                // onPageFinished, so keep them in agreement.
                if((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) &&
                        !url.contains(URLManager.rootCategoryPath()) && !URLManager.checkCustomCategoryPath(url)) || (url != null && url.contains("product/view/id"))){
                    setFragmentState(
                            new FragemntState[] {
                                    FragemntState.FIXED_FOOTER,
                                    FragemntState.SHOW_FOOTER
                            },
                            new boolean[] {true, false}
                    );
                } else{
                    setFragmentState(
                            new FragemntState[] {
                                    FragemntState.FIXED_HEADER
                            },
                            new boolean[] {false}
                    );
                }

            }else {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                // Guards against a null element only; the index itself came from loadCategory, so
                // it lies within the list.
                if(mCategories.get(iCurrentCategoryIndex) != null)
                    mHeaderView.setTitle(((MenuCategoryData.CategoryItem) mCategories.get(iCurrentCategoryIndex)).name);
                setFragmentState(
                        new FragemntState[] {
                                FragemntState.FIXED_HEADER
                        },
                        new boolean[] {true}
                );
            }
            // Cart count is set for every local page except onair pages.
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        }

        mHeaderView.setOnHeaderItemClickListener(new OnHeaderItemListener() {
            @Override
            public void onChangedSearchText(String text) {

            }

            @Override
            public void onClick(int itemId, String value) {
                switch (itemId) {
                    case HeaderConstants.HEADER_ID_BACK:
                        goBack();
                        break;
                    case HeaderConstants.HEADER_ID_CART:
                        goCart();
                        break;
                    // Opening the select layer sets mSelectLayer, which makes isShowingLayer true
                    // until an item is picked, the layer is cancelled, or dismissLayer clears it.
                    case HeaderConstants.HEADER_ID_TITLE:
                        mHeaderView.setSelected(true);
                        mSelectLayer = new SelectLayerFragment();
                        mSelectLayer.setDatas(mCategories, iCurrentCategoryIndex);
                        mSelectLayer.setOnEventListener(new SelectLayerFragment.OnEventListener() {
                            @Override
                            public void onItemClick(int position, long id) {
                                // Category items navigate this web view to their URL. Channels
                                // instead call the page's script, for example an id of abc gives
                                // "javascript:selectOnairChannel('abc')".
                                iCurrentCategoryIndex = position;
                                MenuCategoryData.Item item = (MenuCategoryData.Item) mCategories.get(position);

                                if (item instanceof MenuCategoryData.CategoryItem) {
                                    mWebView.loadUrl(((MenuCategoryData.CategoryItem) item).url);
                                } else {
                                    mWebView.loadUrl("javascript:" + "selectOnairChannel" + "(" + "'"+item.id+"'" + ")");
                                }

                                mHeaderView.setTitle(item.name);
                                mHeaderView.setSelected(false);

                                mSelectLayer = null;
                            }

                            @Override
                            public void onCancel() {
                                mHeaderView.setSelected(false);
                                mSelectLayer = null;
                            }
                        });

                        // The layer is added through the activity's fragment manager into
                        // R.id.layout_layer, not as a child of this fragment.
                        FragmentManager fmg = getActivity().getSupportFragmentManager();
                        FragmentTransaction tran = fmg.beginTransaction();
                        tran.add(R.id.layout_layer, mSelectLayer);
                        tran.commit();
                        break;
                    case HeaderConstants.HEADER_ID_NOTI:
                        // Notification and setting pages open in new sub fragments through goUrl,
                        // not in this web view.
                        goUrl(URLManager.getWebUrl(getActivity(), 1014));
                        break;
                    case HeaderConstants.HEADER_ID_SETTING:
                        goUrl(URLManager.getWebUrl(getActivity(), 1015));
                        break;
                    case HeaderConstants.HEADER_ID_SEARCH:
                        new SearchDialog().show(getActivity().getSupportFragmentManager(), "search_dialog", true);
                        break;

                    case HeaderConstants.HEADER_ID_QR_SCAN:
                        ((BaseActivity) getActivity()).goQrcodeScan();
                        break;
                }
            }

            @Override
            public void onSearch(String text) {

            }
        });

        setWebViewInterfaceListener();

        return mLoadView;
    }

    /**
     * Opens url in a new sub fragment of the hosting BaseActivity, leaving this page as it is.
     */
    private void goUrl(String url){
        ((BaseActivity)getActivity()).showSubFragment(url);
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * WebView pause and resume follow the fragment lifecycle; the web view is null before
     * onCreateView runs.
     */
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

    /**
     * Reattaches the layout listener and reloads the page when the login state changed while
     * hidden: false at creation and true now gives reload(true) and stores true. It then applies
     * every recorded header and footer flag to the views. The header is touched only inside the
     * web view check because both are found in the same onCreateView pass.
     */
    @Override
    public void onVirtualResume() {
        super.onVirtualResume();

        if (mWebView != null) {
            mWebView.onResume();
            mWebView.addOnLayoutChangeListener(mOnLayoutChangeListener);

            boolean isLogin = MallSharedPreference.getIsLogin(getContext());
            if(bIsLogin != isLogin){
                bIsLogin = isLogin;
                mWebView.reload(true);
            }

            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
            mHeaderView.setFixedHeader(getFragmentState(FragemntState.FIXED_HEADER));
            mHeaderView.setEnabled(getFragmentState(FragemntState.ENABLE_HEADER));
        }

        if (mFooterView != null) {
            mFooterView.setFixedFooter(getFragmentState(FragemntState.FIXED_FOOTER));
            mFooterView.setEnabled(getFragmentState(FragemntState.ENABLE_FOOTER));

            if (getFragmentState(FragemntState.SHOW_FOOTER)) {
                mFooterView.show();
            } else {
                mFooterView.hide();
            }
        }
    }

    /**
     * Removing the layout listener here pairs with the add in onVirtualResume; without it, each
     * resume would add another copy.
     */
    @Override
    public void onVirtualPause() {
        super.onVirtualPause();

        if (mWebView != null) {
            mWebView.onPause();
            mWebView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    /**
     * Injects the footer this fragment shows, hides and fixes; until it is called, every footer
     * step is skipped and only the recorded flags change.
     */
    public void setFooterView(FooterView footerView) {
        this.mFooterView = footerView;
    }

    /**
     * URL of a page that started loading with a path different from this fragment's own;
     * shouldOverrideUrlLoading lets exactly this URL load in place, and it is cleared after each
     * finished page and each handled link.
     */
    private String mRedirectCheckUrl = null;
    /**
     * Script given by the page with a layer event; run by dismissLayer, or before leaving to
     * another fragment while a layer is open, so the page can close its layer.
     */
    private String layerCloseCallback = null;

    private void setWebViewInterfaceListener() {
        GlobalWebViewClient cjwowWebViewClient = mWebView.getCJWOWWebViewClient();
        if (cjwowWebViewClient != null) {
            cjwowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {

                @Override
                public boolean redirectUrl(WebView view, String url) {
                    return false;
                }

                // Page titles are used and cached only when the header is not showing a category
                // or channel list. The cache is keyed by path so onPageStarted and onLocaleChanged
                // can show the title at once.
                @Override
                public void onUpdateTitle(String title) {
                    if (mCategories == null) {
                        if (!TextUtils.isEmpty(title)) {
                            mHeaderView.setTitle(title);
                            Uri uri = Uri.parse(mWebView.getUrl());
                            TitleCacheManager.instance().setTitle(uri.getPath(), title);
                        }
                    }
                }

                // 선택된 목록 id에 맞춰 현재 카테고리와 타이틀 갱신
                @Override
                public void onListSelected(String id) {
                    if (mCategories == null)
                        return;

                    // Ids compare without case. A top-level id match returns at once. A child id
                    // match selects its parent's index and title, but the break leaves only the
                    // inner loop, so a later item that also matches overwrites the choice.
                    for (int i = 0; i < mCategories.size(); i++) {
                        MenuCategoryData.Item item = (MenuCategoryData.Item) mCategories.get(i);

                        if (id.equalsIgnoreCase(item.id)) {
                            iCurrentCategoryIndex = i;
                            mHeaderView.setTitle(item.name);
                            return;
                        } else if (item instanceof MenuCategoryData.CategoryItem) {
                            ArrayList<MenuCategoryData.CategoryItem> items = ((MenuCategoryData.CategoryItem) item).items;
                            if (items != null) {
                                for (int j = 0; j < items.size(); j++) {
                                    if (id.equalsIgnoreCase(items.get(j).id)) {
                                        iCurrentCategoryIndex = i;
                                        mHeaderView.setTitle(item.name);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Four cases: show with focus hides and fixes header and footer and marks a layer
                // open; show without focus restores header and footer and closes the layer; focus
                // without show keeps the page but disables header and footer behind a layer;
                // neither closes the layer.
                @Override
                public void onEventLayer(boolean show, boolean focus, String closeCallback) {
                    if (show) {
                        if (focus) {
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(true);
                                mHeaderView.hide();
                            }

                            if (mFooterView != null && bIsActive) {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                            }


                            // The callback is stored before showLayer so a later dismissLayer can
                            // hand it back to the page.
                            layerCloseCallback = closeCallback;
                            showLayer();
                            setFragmentState(
                                    new FragemntState[] {
                                            FragemntState.FIXED_HEADER,
                                            FragemntState.SHOW_HEADER,
                                            FragemntState.FIXED_FOOTER,
                                            FragemntState.SHOW_FOOTER
                                    },
                                    new boolean[] {true, false, true, false}
                            );
                        } else {
                            if (mHeaderView != null) {
                                // SELECT headers and onair pages keep a fixed header; all other
                                // pages get a header that scrolls away.
                                if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT || mWebView.getUrl().contains("onair")) {
                                    mHeaderView.setFixedHeader(true);
                                    setFragmentState(
                                            new FragemntState[] {
                                                    FragemntState.FIXED_HEADER,
                                                    FragemntState.SHOW_HEADER
                                            },
                                            new boolean[] {true, true}
                                    );
                                }else {
                                    mHeaderView.setFixedHeader(false);
                                    setFragmentState(
                                            new FragemntState[] {
                                                    FragemntState.FIXED_HEADER,
                                                    FragemntState.SHOW_HEADER
                                            },
                                            new boolean[] {false, true}
                                    );
                                }
                                mHeaderView.show();
                            }

                            if (mFooterView != null && bIsActive) {
                                if((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) &&
                                        !mWebView.getUrl().contains(URLManager.rootCategoryPath())) || (mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id"))){

                                    mFooterView.setFixedFooter(true);
                                    mFooterView.hide();
                                    setFragmentState(
                                            new FragemntState[] {
                                                    FragemntState.FIXED_FOOTER,
                                                    FragemntState.SHOW_FOOTER
                                            },
                                            new boolean[] {true, false}
                                    );
                                }else {
                                    mFooterView.setFixedFooter(false);
                                    mFooterView.show();
                                    setFragmentState(
                                            new FragemntState[] {
                                                    FragemntState.FIXED_FOOTER,
                                                    FragemntState.SHOW_FOOTER
                                            },
                                            new boolean[] {false, true}
                                    );
                                }
                            }

                            // Cleared before dismissLayer so the page's close script is not run
                            // again for a layer the page itself reported as closed; the same holds
                            // at the last branch of this method.
                            layerCloseCallback = null;
                            dismissLayer();
                        }
                    } else {
                        if (focus) {
                            layerCloseCallback = closeCallback;
                            showLayer();

                            mHeaderView.setEnabled(false);
                            if (mFooterView != null) {
                                mFooterView.setEnabled(false);
                            }

                            setFragmentState(
                                    new FragemntState[] {
                                            FragemntState.ENABLE_HEADER,
                                            FragemntState.ENABLE_FOOTER
                                    },
                                    new boolean[] {false, false}
                            );
                        } else {
                            layerCloseCallback = null;
                            dismissLayer();
                        }
                    }
                }

                // Returning false loads the link in this web view; returning true keeps it out,
                // with the link handled here. Login and logout paths open a LoginDialog. The main
                // page closes all fragments. Links to the app host load in place when they match
                // the redirect URL, this fragment's own path, the root category key, a custom
                // category path, or a checkout-to-checkout step, and otherwise open a new sub
                // fragment. Links to other hosts load in place.
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    CJOGLog.d(" >>>>> : " + url);

                    Uri uri = Uri.parse(url);
                    if(!uri.getPath().contains("/customer/account/login") && !uri.getPath().contains("/customer/account/logout") ){
                        if (WebUtil.isMainPage(getContext(), url)) {
                            if(getActivity() != null) {
                                ((BaseActivity) getActivity()).dismissAllFragment(false);
                            }
                        } else if(url.startsWith(URLManager.getHost(getActivity())) ||  url.startsWith(URLManager.getHost(getActivity(), true))){

                            if(uri.getPathSegments().size() == 0){
                                layerCloseCallback = null;
                                mRedirectCheckUrl = null;
                                return false;
                            }

                            String path = uri.getPath();
                            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);


                            // Staying on the same page, following a redirect, or moving between
                            // category pages keeps this fragment; an open layer gets its header
                            // shown again, with its fixed flag left as it is for SELECT headers.
                            if ((mRedirectCheckUrl != null && mRedirectCheckUrl.equalsIgnoreCase(url)) || path.equalsIgnoreCase(mPathSegment) ||  path.contains(URLManager.rootCategoryKey()) || URLManager.checkCustomCategoryPath(path)) {
                                layerCloseCallback = null;
                                mRedirectCheckUrl = null;


                                if (isShowingLayer() && mHeaderView != null) {
                                    if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT) {
                                        mHeaderView.show();
                                        setFragmentState(
                                                new FragemntState[] {
                                                        FragemntState.SHOW_HEADER
                                                },
                                                new boolean[] {true}
                                        );
                                    }else {
                                        mHeaderView.show();
                                        mHeaderView.setFixedHeader(false);
                                        setFragmentState(
                                                new FragemntState[] {
                                                        FragemntState.FIXED_HEADER,
                                                        FragemntState.SHOW_HEADER
                                                },
                                                new boolean[] {false, true}
                                        );
                                    }
                                }
                                return false;
                            }else if (mPathSegment.contains("checkout") && path.contains("checkout")) {
                                return false;
                            } else if (isShowingLayer() && layerCloseCallback != null) {
                                dismissLayer();
                                mWebView.loadUrl("javascript:" + layerCloseCallback + ";");
                            }


                            if(getActivity() != null) {
                                ((BaseActivity) getActivity()).showSubFragment(url);
                            }
                        }else{
                            return false;
                        }
                    } else {
                        if(getActivity() != null){
                            LoginDialog dialog = new LoginDialog();
                            // Stored so onLogin can match the dialog by its tag "login_dialog" and
                            // close it.
                            mOpenWindow = dialog;
                            dialog.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        }
                    }

                    // Every path that returns true also clears the redirect URL, so it only covers
                    // the very next matching link.
                    mRedirectCheckUrl = null;
                    return true;
                }

                // The path is compared without removing a trailing slash, so for a fragment path
                // of "/sale" a page at "/sale/" is recorded as a redirect URL.
                @Override
                public void onPageStarted(WebView webView, String url) {
                    final Uri uri = Uri.parse(url);

                    if (!uri.getPath().equalsIgnoreCase(mPathSegment)) {
                        mRedirectCheckUrl = url;
                    }

                    if (TitleCacheManager.instance().hasPath(uri.getPath())) {
                        mHeaderView.setTitle(TitleCacheManager.instance().getTitle(uri.getPath()));
                    }

                    if (isShowingLayer()) {
                        // 레이어가 열린 상태면 헤더/푸터 상태를 모두 처리
                        mHeaderView.show();
                        if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT) {
                            mHeaderView.setFixedHeader(true);
                            setFragmentState(
                                    new FragemntState[] {
                                            FragemntState.ENABLE_HEADER,
                                            FragemntState.SHOW_HEADER,
                                            FragemntState.FIXED_HEADER,
                                            FragemntState.ENABLE_FOOTER,
                                            FragemntState.SHOW_FOOTER,
                                            FragemntState.FIXED_FOOTER
                                    },
                                    new boolean[] {true, true, true, true, true, false}
                            );
                        }else {
                            mHeaderView.setFixedHeader(false);
                            setFragmentState(
                                    new FragemntState[] {
                                            FragemntState.ENABLE_HEADER,
                                            FragemntState.SHOW_HEADER,
                                            FragemntState.FIXED_HEADER,
                                            FragemntState.ENABLE_FOOTER,
                                            FragemntState.SHOW_FOOTER,
                                            FragemntState.FIXED_FOOTER
                                    },
                                    new boolean[] {true, true, false, true, true, false}
                            );
                        }
                    }

                    // Paired with the dismiss in onPageFinished.
                    BaseLoadingProgressView.show(SubFragment.this);

                    // Ten seconds after a URL containing "ajaxSetNotification" starts, the
                    // "global.event.ACTION_REQUEST" broadcast is sent, unless the fragment has
                    // left its activity by then. The Handler runs on the looper of the thread that
                    // creates it.
                    if (url.contains("ajaxSetNotification")) {
                        if (getActivity() != null) {
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(new Intent("global.event.ACTION_REQUEST"));
                                    }
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 10 * 1000);
                        }
                    }
                }

                // Footer handling is skipped for "#max-widget" URLs. Product view and plain .html
                // pages get a fixed, hidden footer; other pages get a shown, scrolling footer. The
                // views change only while active, but the flags are always recorded for the next
                // resume.
                @Override
                public void onPageFinished(WebView webView, String url) {
                    BaseLoadingProgressView.dismiss(SubFragment.this);

                    if (getActivity() != null) {

                        if (!url.contains("#max-widget")) {
                            if ((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) &&
                                    mWebView.getUrl() != null && !mWebView.getUrl().contains(URLManager.rootCategoryPath()) && !URLManager.checkCustomCategoryPath(mWebView.getUrl())) ||
                                    (mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id"))) {

                                if (bIsActive && mFooterView != null) {
                                    mFooterView.setFixedFooter(true);
                                    mFooterView.hide();
                                    ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                                }

                                setFragmentState(
                                        new FragemntState[] {
                                                FragemntState.SHOW_FOOTER,
                                                FragemntState.FIXED_FOOTER
                                        },
                                        new boolean[] {false, true}
                                );
                            } else {
                                if (bIsActive && mFooterView != null) {
                                    mFooterView.setFixedFooter(false);
                                    mFooterView.show();
                                    ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                                }

                                setFragmentState(
                                        new FragemntState[] {
                                                FragemntState.SHOW_FOOTER,
                                                FragemntState.FIXED_FOOTER
                                        },
                                        new boolean[] {true, false}
                                );
                            }
                        }
                    }

                    mRedirectCheckUrl = null;
                }

                @Override
                public void onImageUpload(String mode) {

                }
            });
        }

        // Both chooser callbacks ask for images. The callback is stored and the chooser started
        // with its own request code, 3 for the Uri[] callback and 2 for the single Uri callback,
        // so the result can be routed back to the waiting callback.
        GlobalWebChromeClient cjwowWebChromeClient = mWebView.getCJWOWWebChromeClient();
        if (cjwowWebChromeClient != null) {
            cjwowWebChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener() {
                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    filePathCallbackLollipop = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
                    filePathCallbackNormal = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
                }
            });
        }
    }

    /**
     * The category select layer counts as a layer on top of whatever the base class tracks.
     */
    @Override
    public boolean isShowingLayer() {
        if (mSelectLayer != null) {
            return true;
        }

        return super.isShowingLayer();
    }

    /**
     * The select layer is closed first and returns alone, leaving web layers and header and footer
     * flags untouched. For a web layer the page's close script is run: "closePopup" becomes
     * "javascript:closePopup();", while "closePopup('a')" already ends in ")" and runs as
     * "javascript:closePopup('a');".
     */
    @Override
    public void dismissLayer() {
        if (mSelectLayer != null) {
            mSelectLayer.dissmiss();
            mSelectLayer = null;
            return;
        }

        if (bIsShowLayer && layerCloseCallback != null) {

            // A "chatWindowCheck" callback returns before the base dismiss, so the layer state and
            // the disabled header and footer stay as they are.
            if (layerCloseCallback.contains("chatWindowCheck")) {
                return;
            }

            if (layerCloseCallback.endsWith(")")) {
                CJOGLog.d("layerCloseCallback : " + layerCloseCallback);
                mWebView.loadUrl("javascript:" + layerCloseCallback + ";");
            } else {
                mWebView.loadUrl("javascript:" + layerCloseCallback + "();");
            }
        }

        // Header and footer are enabled again after the base dismiss, undoing the disabling done
        // for a focused layer that was not shown.
        super.dismissLayer();

        if (mHeaderView != null) {
            mHeaderView.setEnabled(true);
            setFragmentState(
                    new FragemntState[] {
                            FragemntState.ENABLE_HEADER
                    },
                    new boolean[] {true}
            );
        }

        if (mFooterView != null) {
            mFooterView.setEnabled(true);
            setFragmentState(
                    new FragemntState[] {
                            FragemntState.ENABLE_FOOTER
                    },
                    new boolean[] {true}
            );
        }
    }

    /**
     * These four scroll callbacks pass each event to both views so they hide and reveal together.
     */
    @Override
    public void onStartDragging(int scrollX, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onStartDragging(scrollX, scrollY);
        }

        if (mFooterView != null) {
            mFooterView.onStartDragging(scrollX, scrollY);
        }
    }

    @Override
    public void onScroll(int scrollX, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onScroll(scrollX, scrollY);
        }

        if (mFooterView != null) {
            mFooterView.onScroll(scrollX, scrollY);
        }
    }

    @Override
    public void onEndDragging(int scrollX, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onEndDragging(scrollX, scrollY);
        }

        if (mFooterView != null) {
            mFooterView.onEndDragging(scrollX, scrollY);
        }
    }

    @Override
    public void onEndScroll(int scrollX, int scrollY) {
        if (mHeaderView != null) {
            mHeaderView.onEndScroll(scrollX, scrollY);
        }

        if (mFooterView != null) {
            mFooterView.onEndScroll(scrollX, scrollY);

            CJOGLog.d("TT :" + (mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight()));

            // Reveals a scrolling footer that has slid down once the page nears its end. Example:
            // scroll height 3000, web view height 1800, header 150 gives 1050; a scrollY of 1100
            // is at least that, so the footer is shown.
            if (mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight() <= scrollY&&!mFooterView.getFixedFooter() && mFooterView.getTranslationY() > 0) {
                mFooterView.show();
            }
        }
    }

    /**
     * Handles only the login dialog opened by shouldOverrideUrlLoading. On success this fragment
     * closes and the same argument URL reopens in a new sub fragment, so it loads with the new
     * session. On failure the fragment closes only when the page has no title, which leaves no
     * usable content behind. Counters refresh in every case.
     */
    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);

        if (mOpenWindow != null && mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {
            mOpenWindow.dismiss();
            mOpenWindow = null;

            if (intent.getBooleanExtra("success", false)) {
                bIsLogin = true;

                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.dismissFragment(true, false);
                    activity.showSubFragment(getArguments().getString("url"));
                }
            } else {
                if (getActivity() != null) {
                    if (mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0) {
                        ((BaseActivity) getActivity()).dismissFragment(true);
                    }
                }
            }
        }

        if (mHeaderView != null) {
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
        }
    }

    @Override
    public void onLogout(Context context, Intent intent) {
        super.onLogout(context, intent);

        if (mHeaderView != null) {
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
        }
    }

    @Override
    public void onCartCount(Context context, Intent intent) {
        super.onCartCount(context, intent);

        // A missing extra leaves the shown count as it is.
        String cartCount = intent.getStringExtra("extra_cart_count");
        if (cartCount != null && mHeaderView != null) {
            mHeaderView.setCartCount(cartCount);
        }
    }

    @Override
    public void onNotiCount(Context context, Intent intent) {
        super.onCartCount(context, intent);

        String notiCount = intent.getStringExtra("extra_noti_count");
        if (notiCount != null && mHeaderView != null) {
            mHeaderView.setNotiCount(notiCount);
        }
    }

    /**
     * Restores only a title cached for the current path; other titles keep their current text
     * until the page reports a new one.
     */
    @Override
    public void onLocaleChanged() {
        if (mHeaderView != null) {
            Uri uri = Uri.parse(mWebView.getUrl());
            if (TitleCacheManager.instance().hasPath(uri.getPath())) {
                mHeaderView.setTitle(TitleCacheManager.instance().getTitle(uri.getPath()));
            }
        }
    }
}
