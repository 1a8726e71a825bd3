/*
 * Application subclass that, at startup, keeps a static application context, sets up locale
 * resources and makes sure a device identifier is stored, then serves static helpers to the rest
 * of the app. The cookie helpers read and write the WebView cookie store for the host and cookie
 * domain that URLManager derives from that stored context, so they need onCreate to have run
 * first. Server mode and the badge count live in static fields, so every caller in the process
 * shares one value.
 */
package com.cj.baseframeworks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.udid.UDID;

public class BaseApplication extends Application {
    private final static String TAG = "BaseApplication";
    
    /**
     * Created lazily, only on the pre-Lollipop path, because CookieSyncManager.getInstance() needs
     * createInstance() to have been called once before it.
     */
    private static CookieSyncManager _cookieSyncManager = null;
    
    /**
     * Set in onCreate and read by the cookie and badge helpers; it stays null until then.
     */
    private static Context mContext = null;
    
    private static int mServerMode;
    
    /**
     * Starts at -1 rather than 0, so the first badgeReset() call broadcasts even if no count was
     * ever set.
     */
    private static int applicationBadgeCount = -1;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        CJOGLog.i(TAG, "GlobalApplication::onCreate()");
        mContext = getApplicationContext();
        
        LocaleResource.create(this, LocaleResource.ResourceLocale.NOMAL);
        
        checkUDID(mContext);
        
        if (CJOGLog._DEBUG_MODE) {
            mServerMode = 1;
        } else {
            mServerMode = 1;
        }
    }
    
    /**
     * Reuses the stored identifier when there is one; otherwise asks UDID for one and stores it
     * only if it is non-empty, so a failed lookup is tried again on the next launch.
     */
    private void checkUDID(Context context) {
        String udid = MallSharedPreference.getUDID(context);
        if (TextUtils.isEmpty(udid)) {
            udid = UDID.getUDID(context);

            CJOGLog.d(TAG, "checkUDID() getUDID() : " + udid);

            if (!TextUtils.isEmpty(udid)) {
                MallSharedPreference.setUDID(context, udid);
            }
        } else {
            CJOGLog.d(TAG, "checkUDID() Stored UDID() : " + udid);
        }
    }
    
    public static String getCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(URLManager.getHost(mContext));
    }
    
    /**
     * Returns the value of the first cookie for the host whose entry starts with property, or a
     * single space when there are no cookies or no entry matches. Example: "a=1; token=x=y"
     * becomes "a=1;token=x=y", and property "token" yields "x=y".
     */
    public static String getCookiesValuse(String property) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(URLManager.getHost(mContext));
        
        if (TextUtils.isEmpty(cookies)) {
            return " ";
        }
        
        // Without this, every entry after "; " would begin with a space and the startsWith test
        // below would miss it.
        cookies = cookies.replaceAll("\\p{Z}", ""); //공백을 제거
        
        String[] cookie = cookies.split(";");
        int length = cookie.length;
        if (length <= 0) {
            return " "; 
        }
        
        for (int i = 0; i < length; i++) {
            if (cookie[i].startsWith(property)) {
                // Takes all the text after the first "="; an entry with nothing after "=" gives "".
                return cookie[i].split("=", 2)[1];
            }
        }

        return " ";
    }
    
    /**
     * Adds one name=value cookie for the cookie domain, then persists the store: flush() on
     * Lollipop and later, the legacy sync manager before that.
     */
    public static void addCookie(Context context, String property, String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        
        cookieManager.setCookie(URLManager.getCookieDomain(mContext), property + "=" + value);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            if (_cookieSyncManager == null) {
                _cookieSyncManager = CookieSyncManager.createInstance(context);
            }
            CookieSyncManager.getInstance().sync();
        }
    }
    
    /**
     * Gives the named cookie the new value (adding it when the host has none of that name), then
     * clears all cookies and writes the host's cookies back one by one.
     */
    public static void setCookie(Context context, String property, String value) {
        String orgCookies = getCookies();
        
        orgCookies = orgCookies == null ? "" : orgCookies.replaceAll("\\p{Z}", ""); //공백을 제거
        
        // Example: host cookies "a=1; b=2" with property "b" and value "3" become "a=1;b=3"; with
        // property "c" the loop runs to the end (i equals length), and ";c=3" is appended.
        String[] cookie = orgCookies.split(";");
        int length = cookie.length;
        int i = 0;
        
        for (; i < length; i++) {
            if (cookie[i].startsWith(property)) {
                String replacedCookie = property + "=" + value;
                orgCookies = orgCookies.replace(cookie[i], replacedCookie);
                
                break;
            }
        }
        
        if (i == length) {
            orgCookies += ";" + property + "=" + value;
        }
        
        final String newCookies = orgCookies;
        final CookieManager cookieManager = CookieManager.getInstance();
        
        // The clear-and-rewrite runs on the main thread through this handler, whatever thread
        // setCookie was called from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Removal here is asynchronous, so the cookies are written back inside its
                    // completion callback, after the store has been cleared.
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            CookieManager cm = CookieManager.getInstance();
                            
                            for (String each : newCookies.split(";")) {
                                cm.setCookie(URLManager.getCookieDomain(mContext), each);
                            }
                            
                            cm.flush();
                        }
                    });
                } else {
                    cookieManager.removeAllCookie();
                    for (String each : newCookies.split(";")) {
                        cookieManager.setCookie(URLManager.getCookieDomain(mContext), each);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                    } else {                 
                        if (_cookieSyncManager == null) {
                            _cookieSyncManager = CookieSyncManager.createInstance(mContext);
                        }
                        CookieSyncManager.getInstance().sync();
                    }
                }
            }
        };

        handler.sendEmptyMessage(0);
    }
    
    /**
     * Persists the mode and updates the static field; onCreate sets the field back to 1 on the
     * next start and does not read the stored value.
     */
    public static void setServerMode(Context context, int serverMode) {
        MallSharedPreference.setServerMode(context, serverMode);
            
        mServerMode = serverMode;
    } 
    
    /**
     * Outside debug mode this always returns 1, whatever was set.
     */
    public static int getServerMode(Context context) {
        if (CJOGLog._DEBUG_MODE) {
            return mServerMode;
        } else {
            return 1;
        }
    }
    
    public static void setApplicationBadgeCount(int count) {
        applicationBadgeCount = count;
    }
    
    /**
     * Does nothing before onCreate has stored a context, or when the count is already 0. Otherwise
     * it sets the count to 0 and broadcasts a badge update of 0 that names this package and its
     * main activity class.
     */
    public static void badgeReset() {
        if (mContext != null && applicationBadgeCount != 0) {
            applicationBadgeCount = 0;

            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            String packageName = mContext.getPackageName();

            intent.putExtra("badge_count_package_name", packageName);
            intent.putExtra("badge_count_class_name", packageName + ".oshopping.activity.MainActivity");

            intent.putExtra("badge_count", applicationBadgeCount);

            mContext.sendBroadcast(intent);
        }
    }
}
