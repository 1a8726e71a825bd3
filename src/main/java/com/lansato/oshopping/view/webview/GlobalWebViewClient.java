/*
 * Routes page navigations and page lifecycle events for the shop's web pages, and turns pages'
 * app-command URLs into local state changes. URL loads first pass through
 * shouldOverrideUrlLoading: app-command URLs go to callAppFunction, WhatsApp, share and non-http
 * links are handed to other apps or a share dialog, and anything left goes to the listener and
 * then the superclass. Page start and finish toggle the loading bar, reset the per-page title
 * flags, clear any error overlay and reconcile the stored login state with the site's cookies.
 * Every state change is announced through sendBroadcast, which calls the shared MainActivity
 * directly once setupMainActivity has run, and otherwise sends a system broadcast.
 */
package com.lansato.oshopping.view.webview;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lansato.R;
import com.lansato.oshopping.GlobalApplication;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.webview.listener.OnWebViewClientListener;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;
import com.cj.baseframeworks.view.webview.CJOGWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전시 WebViewClient
 */
public class GlobalWebViewClient extends CJOGWebViewClient {

    private static final String TAG = "GlobalWebViewClient";

    /**
     * Static, so one activity set through setupMainActivity is shared by every instance; while it
     * is null, sendBroadcast falls back to Context broadcasts.
     */
    private static MainActivity mMainActivity;

    private OnWebViewClientListener mOnWebViewClientListener;

    private ProgressBar mLoadingBar;
    /**
     * Set to true when a HeaderTitle or DetailPage command pushes a title, and cleared in
     * onPageStarted so it only describes the current page.
     */
    private boolean mIsUpdateTitle;
    /**
     * Set only by the DetailPage command and cleared on both page start and page finish.
     */
    private boolean mIsHeaderType;
    /**
     * The WebView most recently seen by the string URL override or by onPageStarted.
     */
    private WebView mWebView;

    /**
     * Error overlay attached to the WebView; while non-null, later errors inflate nothing new, and
     * the next onPageStarted removes it.
     */
    View mErrorView;

    public GlobalWebViewClient(Context context) {
        super(context);
    }

    public static void setupMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setLoadingBar(ProgressBar loadingBar) {
        mLoadingBar = loadingBar;
    }

    public ProgressBar getLoadingBar() {
        return mLoadingBar;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loads triggered by a user gesture consult the listener's redirectUrl only on Android
        // 7.0+ and only for redirects, while every other load always consults it first.
        if (request.hasGesture()) {
            // click으로 이동
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 이상에서는 Redirect 타입만 처리
                if (request.isRedirect() && mOnWebViewClientListener != null) {
                    if (mOnWebViewClientListener.redirectUrl(view, request.getUrl().toString())) {
                        return true;
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        } else {
            if (mOnWebViewClientListener != null) {
                if (mOnWebViewClientListener.redirectUrl(view, request.getUrl().toString())) {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        CJOGLog.d(TAG, "GlobalWebViewClient::shouldOverrideUrlLoading() url : " + url);

        // With no context, none of the special handling runs, and the URL goes straight to the
        // listener and the superclass.
        if (mContext != null) {

            mWebView = view;
            // 앱 호출(기능, 이벤트)
            if (url.startsWith("CJOGApp://") || url.startsWith("CJOGApp://".toLowerCase())) {
                callAppFunction(url);
                return true;
            } else if (url.startsWith("whatsapp")) {
                try {
                    PackageManager pm = mContext.getPackageManager();
                    // Throws NameNotFoundException when WhatsApp is not installed, which switches
                    // to opening its Play Store page instead.
                    pm.getApplicationInfo("com.whatsapp", 0);

                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "");
                    mContext.startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")), "");
                    mContext.startActivity(intent);
                }
                // Consumed whether the app or the store page was opened, so the WebView never
                // tries to load the whatsapp URL itself.
                return true;
            } else if (url.startsWith("https://www.facebook.com/dialog/share")
                    || url.startsWith("https://www.facebook.com/sharer/sharer.php")
                    || url.startsWith("https://plus.google.com/share")
                    || url.startsWith("https://twitter.com/intent/tweet")
                    || url.contains("//twitter.com/home/")) {

                // open share links in the share dialog

                if (mContext instanceof MainActivity) {
                    ShareDialog shareDialog = new ShareDialog();
                    shareDialog.show(((MainActivity)mContext).getSupportFragmentManager(), "share_dialog", url);
                    return true;
                }
            } else if (!url.startsWith("http")) {

                PackageManager pm = mContext.getPackageManager();

                try {
                    // URI_INTENT_SCHEME lets "intent:" URLs carry an action, package and extras,
                    // not only a plain URI.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector means the
                    // page-supplied intent can only reach activities that accept browsable links.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        mContext.startActivity(intent);
                    } else {
                        // When nothing resolves but the intent names a package, its market page
                        // opens so the user can install that app.
                        if (intent.getPackage() != null && intent.getPackage().length() > 0) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + intent.getPackage()));
                            mContext.startActivity(marketIntent);
                        }
                    }

                    // Returned even when nothing could be launched, so the WebView never attempts
                    // to load a non-http scheme.
                    return true;
                } catch (URISyntaxException e) {
                    // The URL could not be parsed as an intent, so a plain VIEW intent is tried
                    // through a chooser, and the URL is consumed either way.
                    e.printStackTrace();

                    if (pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                            PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "");
                        mContext.startActivity(intent);
                        return true;
                    } else {
                        return true;
                    }
                }
            }

            // "___store=default" selects the TH locale and any other store value selects NOMAL;
            // the base titles are then reloaded and a locale-changed event is sent, but the URL
            // itself is still loaded.
            if(url.contains("___store=")) {
                if(url.contains("___store=default")) {
                    LocaleResource.create((Application) mContext.getApplicationContext(), LocaleResource.ResourceLocale.TH);
                }
                else {
                    LocaleResource.create((Application) mContext.getApplicationContext(), LocaleResource.ResourceLocale.NOMAL);
                }

                TitleCacheManager.instance().loadBaseTitle();
                sendBroadcast(new Intent("global.event.ACTION_LOCALE_CHANGED"));
            }
        }

        // The listener may consume any URL that reached this point, including share links under a
        // non-MainActivity context.
        if (mOnWebViewClientListener != null) {
            if (mOnWebViewClientListener.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CJOGLog.d(TAG, "GlobalWebViewClient::onPageStarted() url : " + url);
        super.onPageStarted(view, url, favicon);

        mWebView = view;
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }

        // Title flags are per page, so stale values from the previous page are dropped before the
        // new one sets them.
        mIsUpdateTitle = false;
        mIsHeaderType = false;

        if (mOnWebViewClientListener != null) {
            mOnWebViewClientListener.onPageStarted(view, url);
        }

        // Removes the overlay left by an earlier failed load so it does not cover the page now
        // loading.
        if(mErrorView != null) {
            view.removeView(mErrorView);
            mErrorView = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CJOGLog.d(TAG, "GlobalWebViewClient::onPageFinished() url : " + url);
        super.onPageFinished(view, url);

        if (mLoadingBar != null && mLoadingBar.getVisibility() == View.VISIBLE) {
            mLoadingBar.setVisibility(View.GONE);
        }

        mIsHeaderType = false;

        // Flushes WebView cookies to storage before they are read below and by syncLoginState.
        CookieSyncManager.getInstance().sync();
        CJOGLog.d(TAG, "onPageFinished() cookies : " + GlobalApplication.getCookies());

        syncLoginState();   //로그인 싱크 쿠키와 비교해야함

        if (mOnWebViewClientListener != null) {
            mOnWebViewClientListener.onPageFinished(view, url);
        }
    }

    /**
     * cookie로 웹/앱 로그인정보 동기화 하기
     * 호출 시점 : 페이지 로딩 완료시
     */
    private void syncLoginState() {
        // App login state follows the cookie: logged in with "isCustomerLogin" not equal to "1"
        // (missing included) logs the app out, zeroes the cart and broadcasts logout; logged out
        // with the cookie at "1" only sets the login flag, without user info or a broadcast.
        String cookiesLogin = GlobalApplication.getCookiesValuse("isCustomerLogin");
        if (MallSharedPreference.getIsLogin(mContext)) {
            if(!"1".equals(cookiesLogin)) {
                //앱 로그아웃 설정
                MallSharedPreference.setIsLogin(mContext, false);
                MallSharedPreference.setCartCount(mContext, "0");

                sendBroadcast( new Intent("global.event.ACTION_LOGOUT"));
            }

        } else if("1".equals(cookiesLogin)) {
            //앱 로그인 설정
            MallSharedPreference.setIsLogin(mContext, true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String retryUrl) {
        CJOGLog.d("onReceivedError : " + errorCode);
        // SSL handshake failures leave the page as it is, with no error overlay.
        if(errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) { //해당 에러는 무시
            return;
        }

        if(mErrorView == null) {
            final CJOGWebView webView = (CJOGWebView) view;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Passing the WebView as root attaches the inflated layout to it, and the result is
            // narrowed to the layout_error view so removeView can later detach it.
            mErrorView = inflater.inflate(R.layout.view_retry_error, view).findViewById(R.id.layout_error);
            View tvRetry = mErrorView.findViewById(R.id.tv_retry);
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads the current page when the WebView has a URL, otherwise it
                    // loads the URL that failed.
                    if(webView.getUrl() != null && webView.getUrl().length() > 0) {
                        webView.reload(true);
                    } else {
                        webView.loadUrl(retryUrl);
                    }
                }
            });
        }
    }

    /**
     * 앱 호출
     */
    protected void callAppFunction(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri urlInfo = Uri.parse(url);
        String command = urlInfo.getHost();

        CJOGLog.d(TAG, "CallAppFunction() host : " + command);

        if ("CartCount".equals(command)) {

            String count = urlInfo.getQueryParameter("count");
            if (TextUtils.isEmpty(count)) {
                count = "0";
            }

            MallSharedPreference.setCartCount(mContext, count);

            Intent intent = new Intent("global.event.ACTION_CART_COUNT");
            intent.putExtra("extra_cart_count", count);
            sendBroadcast(intent);

        } else if ("LoginSuccess".equals(command)) {

            String user_info = null;

            try {
                // getQueryParameter already decodes once, so this is a second UTF-8 decode, with
                // the raw parameter kept if the charset is rejected.
                user_info = URLDecoder.decode(urlInfo.getQueryParameter("info"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                user_info = urlInfo.getQueryParameter("info");
            }

            /**
             * 로그인 상태가 아니고 간편 로그인을 시도 중이었다면 간편 로그인 상태로 변경시킨다.
             */
            if (!MallSharedPreference.getIsLogin(mContext)) {
                if (MallSharedPreference.getEasyLoginTry(mContext)) {
                    MallSharedPreference.setEasyLoginTry(mContext, false);
                    MallSharedPreference.setEasyLoginStatus(mContext, true);
                }
            }

            // Stored before decryption, so the app is marked logged in even when the steps below
            // return early, in which case no cart, uid or login broadcast is produced.
            MallSharedPreference.setUserInfo(mContext, user_info);
            MallSharedPreference.setIsLogin(mContext, true);

            String decodedUserInfo = "";
            try {
                decodedUserInfo = AES256Util.AES_Decode(user_info);
                CJOGLog.d(decodedUserInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(decodedUserInfo)) {
                return;
            }

            JSONObject jsonBody = null;
            try {
                jsonBody = new JSONObject(decodedUserInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonBody == null) {
                return;
            }

            // optString gives "" for a missing key, so a missing cart count becomes "0", while a
            // missing uid is stored as "".
            String cartCount = jsonBody.optString("cartCount");
            if (TextUtils.isEmpty(cartCount)) {
                cartCount = "0";
            }

            MallSharedPreference.setCartCount(mContext, cartCount);

            String customerId = jsonBody.optString("uid");
            MallSharedPreference.setAppCid(mContext, customerId);

            Intent intent = new Intent("global.event.ACTION_LOGIN");
            intent.putExtra("success", true);
            sendBroadcast(intent);

        } else if ("Logout".equals(command)) {

            // Logout always clears login, cart, points and user info; easy-login and verification
            // flags are cleared only when an easy-login session was active.
            MallSharedPreference.setIsLogin(mContext, false);
            MallSharedPreference.setCartCount(mContext, "0");
            MallSharedPreference.setPoint(mContext, 0);
            MallSharedPreference.setUserInfo(mContext, "");

            if (MallSharedPreference.getEasyLoginStatus(mContext)) {
                MallSharedPreference.setEasyLoginStatus(mContext, false);
                MallSharedPreference.setUserVerificationStatus(mContext, false);
            }

            sendBroadcast(new Intent("global.event.ACTION_LOGOUT"));

        } else if ("ExternalOpen".equals(command)) {
            // A missing or empty url parameter is ignored by runExternalOpen.
            String extUrl = urlInfo.getQueryParameter("url");
            runExternalOpen(extUrl);
        } else if("EventLayer".equals(command)) {
            // State "1" opens the layer and is the only case where the callback is read; any other
            // state closes it with an empty callback, and the first listener argument is false
            // here and true for EventPopupLayer.
            String state = urlInfo.getQueryParameter("state");
            String callback = "";
            if ("1".equals(state)) {
                callback = urlInfo.getQueryParameter("callback");
            }
            if(mOnWebViewClientListener != null) {
                mOnWebViewClientListener.onEventLayer(false, "1".equals(state), callback);
            }
        } else if ("EventPopupLayer".equals(command)) {
            String state = urlInfo.getQueryParameter("state");
            String callback = "";
            if ("1".equals(state)) {
                callback = urlInfo.getQueryParameter("callback");
            }
            if(mOnWebViewClientListener != null) {
                mOnWebViewClientListener.onEventLayer(true, "1".equals(state), callback);
            }
        } else if ("LoadingBar".equals(command)) {
            if (mLoadingBar != null) {
                String visible = urlInfo.getQueryParameter("state");
                // Only "1" shows the bar; any other value, or no parameter, hides it.
                mLoadingBar.setVisibility("1".equals(visible) ? View.VISIBLE : View.GONE);
            }
        } else if ("HeaderTitle".equals(command)) {
            if (mOnWebViewClientListener != null) {
                String title = urlInfo.getQueryParameter("title");
                // The title is decoded again after getQueryParameter's own decoding.
                title = StringUtil.urlDecoder(title, "UTF-8");
                mOnWebViewClientListener.onUpdateTitle(title);
                mIsUpdateTitle = true;
            }
        } else if ("PointAmount".equals(command)) {
            String pointAmount = urlInfo.getQueryParameter("point");
            int point = 0;
            try {
                // A missing or non-numeric point, e.g. "abc", throws NumberFormatException and
                // leaves point at 0, which is still stored and broadcast.
                point = Integer.parseInt(pointAmount);
            } catch(NumberFormatException e) {
            }
            MallSharedPreference.setPoint(mContext, point);
            sendBroadcast(new Intent("global.event.ACTION_POINT"));
        } else if("ReviewImageUpload".equals(command)) {
            if (mOnWebViewClientListener != null) {
                String callBack = urlInfo.getQueryParameter("callback");
                mOnWebViewClientListener.onImageUpload(callBack);
            }
        } else if ("DetailPage".equals(command)) { // 상품전시 상세(Header Title 세팅)
            if (mOnWebViewClientListener != null) {
                String title = urlInfo.getQueryParameter("title");
                title = StringUtil.urlDecoder(title, "UTF-8");
                mOnWebViewClientListener.onUpdateTitle(title);
                mIsUpdateTitle = true;
                mIsHeaderType = true;
            }
        } else if("NotiCount".equals(command)) {
            // Handled like CartCount: a missing count becomes "0", which is stored and sent with
            // the event.
            String count = urlInfo.getQueryParameter("count");
            if (TextUtils.isEmpty(count)) {
                count = "0";
            }

            MallSharedPreference.setNotiCount(mContext, count);

            Intent intent = new Intent("global.event.ACTION_NOTI_COUNT");
            intent.putExtra("extra_noti_count", count);
            sendBroadcast(intent);
        } else if("ListSelected".equals(command)) { // 전시 탭 선택
            // A missing tab id defaults to "0" before it is passed to the listener.
            String tabIdx = urlInfo.getQueryParameter("id");
            if (TextUtils.isEmpty(tabIdx)) {
                tabIdx = "0";
            }

            if(mOnWebViewClientListener != null) {
                mOnWebViewClientListener.onListSelected(tabIdx);
            }
        }
    }

    /**
     * 글로벌 브로드 캐스트
     */
    private void sendBroadcast(Intent intent) {
        // Once MainActivity is set, events go to its onReceive synchronously on the calling thread
        // rather than through the system broadcast path.
        if(mMainActivity == null) {
            mContext.sendBroadcast(intent);
        } else {
            mMainActivity.onReceive(intent);
        }
    }

    private void runExternalOpen(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The URL is handed as-is to whichever app handles VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
    }

    public void setOnWebViewClientListener(OnWebViewClientListener listener) {
        mOnWebViewClientListener = listener;
    }


}
