/*
 * Helpers for the in-app WebView. One extends a user agent string with an app flag, the stored
 * UDID and the app version. The other decides whether a URL counts as a main page by comparing it
 * with two web URLs looked up through URLManager.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;

public class WebUtil {

    /**
     * WebView로 유저 에이전트 값 전달 파라미터
     * */
    public static String getWebUserAgent(Context context, String userAgent) {
        // For a user agent "UA" the result reads "UA; isApp=a; udid=" followed by the stored ID,
        // then "; version=" with the app version, then "; callType=script".
        StringBuffer sb = new StringBuffer(userAgent);
        String value = "; isApp=a";
        sb.append(value);
        value = "; udid=";
        sb.append(value).append(MallSharedPreference.getUDID(context));
        value = "; version=";
        value += SystemUtil.getAppVersion(context);
        sb.append(value);
        sb.append("; callType=script");
        return sb.toString();
    }

    /**
     * main 페이지 구분
     */
    public static boolean isMainPage(Context context, String url) {
        String mainWebUrl = "";
        String menuSubWebUrl = "";
        String query = Uri.parse(url).getQuery();
        if (query != null) {
            url = url.replace(query, "");
        }
        mainWebUrl = URLManager.getWebUrl(context, 1000);
        menuSubWebUrl = URLManager.getWebUrl(context, 1001);
        if (url.startsWith(mainWebUrl + "/index")) {
            return true;
        } else if (mainWebUrl.equals(url)) {
            return true;
        } else if ((url.startsWith(mainWebUrl) || mainWebUrl.startsWith(url)) && url.length() <= mainWebUrl.length() + 2) {
            return true;
        } else if (url.startsWith(menuSubWebUrl)) {
            return true;
        }

        return false;
    }

}
