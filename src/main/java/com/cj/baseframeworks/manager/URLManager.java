/*
 * Builds server URLs for the server mode that BaseApplication reports, and keeps the category
 * paths used to recognise category pages. getHost picks a scheme and a domain for each mode, and
 * getAPIUrl and getWebUrl append fixed paths to the HTTPS host, so the URLs they build follow the
 * current mode. The root category key and path and the custom category list are static state
 * shared across the process: the setup methods write it, and the getters and
 * checkCustomCategoryPath read it.
 */
package com.cj.baseframeworks.manager;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.constants.URLConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * UrlManager 는 서버 모드에 따른 URL 을 반환하는 메서드들로 구성되어져 있다.
 */
public class URLManager {
	private static final String TAG = "URLManager";
	
	/**
	 * Both stay null until setupRootCategory succeeds; the getters store the all-categories
	 * fallback the first time they are read while unset.
	 */
	static String mRootCategoryKey;
	static String mRootCategoryPath;
	
	/**
	 * Only grows: setupCustomCategory appends without a duplicate check and nothing here removes
	 * entries, so setting up the same URL twice stores its path twice.
	 */
	static ArrayList<String> mCustomCategoryPath = new ArrayList<String>();
	
	/**
	 * http or https 관련하여 Host URL 얻어온다.
	 * @param context
	 * @param isHttps : https 일 때 true
	 * @return
	 */
	public static String getHost(Context context, boolean isHttps) {
		// Mode 1 maps to the REAL domain, 2 to STAGING and 3 to DEV; any other value falls through
		// to the REAL domain below.
		switch (BaseApplication.getServerMode(context)) {
		case 1:
			return isHttps ? URLConstants.HTTPS + URLConstants.DOMAIN_REAL : URLConstants.HTTP + URLConstants.DOMAIN_REAL;
		case 2:
			return isHttps ? URLConstants.HTTPS + URLConstants.DOMAIN_STAGING : URLConstants.HTTP + URLConstants.DOMAIN_STAGING;
		case 3:
			return isHttps ? URLConstants.HTTPS + URLConstants.DOMAIN_DEV : URLConstants.HTTP + URLConstants.DOMAIN_DEV;
		}

		return isHttps ? URLConstants.HTTPS + URLConstants.DOMAIN_REAL : URLConstants.HTTP + URLConstants.DOMAIN_REAL;
	}
	
	 public static String getHost(Context context) {
	        return getHost(context, false);
	  }
	 
	/**
	 * 쿠키를 위한 도메인을 얻어온다.
	 * @param context
	 * @return
	 */
	public static String getCookieDomain(Context context) {
		// Same mode mapping as getHost; an unknown mode gets the real cookie domain.
		switch (BaseApplication.getServerMode(context)) {
		case 1:
			return URLConstants.COOKIE_DOMAIN_REAL;
		case 2:
			return URLConstants.COOKIE_DOMAIN_STAGING;
		case 3:
			return URLConstants.COOKIE_DOMAIN_DEV;
		}
		
		return URLConstants.COOKIE_DOMAIN_REAL;
	}
	
	/**
	 * API URL을 얻어온다.
	 * @param context
	 * @param apiCode : ApiCode
	 * @return
	 */
	public static String getAPIUrl(Context context, int apiCode) {
		String url = "";
		// API URLs always use the HTTPS host; a code not listed below leaves url as the empty
		// string. Paths ending in '?' expect the caller to append the query text.
		String host = getHost(context, true);
		
		switch (apiCode) {
		case 1101:
			url = host + "/appinfo/info.json";
			break;
		case 1102:
			url = host + "/gapp/category";
			break;
		case 1103:
			url = host + "/gapp/cart";
			break;
		case 1104:
			url = host + "/mobileapp/devices/set?";
			break;
		case 1105:
			url = host + "/mobileapp/devices/view?";
			break;
		case 1106:
			url = host + "/mobileapp/devices/alert?";
			break;
		case 1107:
			url = host + "/mobileapp/devices/user?";
			break;	
		case 1112:
			url = host + "/mobileapp/devices/updateRead?";
			break;
		case 1113:
			url = host + "/mobileapp/login/shortLogin?";
			break;	
		case 1114:
			url = host + "/mobileapp/login/getShortLoginInfo?";
			break;
		case 1115:
			url = host + "/mobileapp/login/createShortLogin?";
			break;
		case 1110:
			url = host + "/autocomplete.php";
			break;
		case 1111:
			url = host + "/gapp/search";
			break;
		}
		
		return url;
	}
	
	public static String getWebUrl(Context context, int pageCode) {
		String url = "";
		
		// Every page uses the HTTPS host and an unlisted code returns an empty string; for 1009
		// the URL ends in 'q=', so the caller appends the search term.
		switch (pageCode) {
		case 1000:
			url = getHost(context, true) + "/";
			break;
		case 1001:
			url = getHost(context, true) + "/cms/index";
			break;
		case 1002:
			url = getHost(context, true) + "/customer/account/login";
			break;
		case 1003:
			url = getHost(context, true) + "/gapp/index/logout";
			break;
		case 1005:
			url = getHost(context, true) + "/checkout/cart";
			break;
		case 1006:
			url = getHost(context, true) + "/sales/order/history";
			break;
		case 1007:
			url = getHost(context, true) + "/customer/account";
			break;
		case 1008:
			url = getHost(context, true) + "/faq";
			break;
		case 1009:
			url = getHost(context, true) + "/catalogsearch/result?q=";
			break;
		case 1010:
			url = getHost(context, true) + "/sales/order/view/order_id/2";
			break;
		case 1011:
			url = getHost(context, true) + "/socialconnect/google/connect";
			break;
		case 1012:
			url = getHost(context, true) + "/wishlist";
			break;
		case 1013:
			url = getHost(context, true) + "/categorias.html";
			break;
		case 1014:
			url = getHost(context, true) + "/extcustomer/index/notificationview";
			break;
		case 1015:
			url = getHost(context, true) + "/extcustomer/index/setting";
			break;
		}
		
		return url;
	}
	
	/**
	 * Root Category Key 설정
	 * @param rootCategoryUrl
	 */
	public static void setupRootCategory(String rootCategoryUrl) {
		// Null or one-character input clears both values, so the getters fall back to
		// all-categories.
		if (rootCategoryUrl == null || rootCategoryUrl.length() < 2) {
			mRootCategoryKey = null;
			mRootCategoryPath = null;
			return;
		}
		
		Uri uri = Uri.parse(rootCategoryUrl);
		String lastSegment = uri.getLastPathSegment();
		if (lastSegment == null) {
			mRootCategoryKey = null;
			mRootCategoryPath = null;
			return;
		}
		// Every '.html' occurrence is removed, not only a suffix. Example: '/shop/women.html'
		// gives segment 'women.html', key 'women' and path '/women/'.
		lastSegment = lastSegment.replace(".html", "");
		
		mRootCategoryKey = lastSegment;
		mRootCategoryPath = "/" + mRootCategoryKey + "/";
	}
	
	public static String rootCategoryKey() {
		if (mRootCategoryKey == null) {
			mRootCategoryKey = "all-categories";
		}
		return mRootCategoryKey;
	}
	
	public static String rootCategoryPath() {
		if (mRootCategoryPath == null) {
			mRootCategoryPath = "/all-categories/";
		}
		return mRootCategoryPath;
	}
	
	/**
	 * Same parsing as setupRootCategory, but input that is too short or has no path segment is
	 * ignored instead of clearing anything.
	 */
	public static void setupCustomCategory(String customCategoryUrl) {
		if (customCategoryUrl == null || customCategoryUrl.length() < 2) {
			return;
		}
		
		Uri uri = Uri.parse(customCategoryUrl);
		String lastSegment = uri.getLastPathSegment();
		if (lastSegment == null) {
			return;
		}
		lastSegment = lastSegment.replace(".html", "");
		
		String customCategoryPath = "/" + lastSegment + "/";
		mCustomCategoryPath.add(customCategoryPath);
	}
	
	public static boolean checkCustomCategoryPath(String url) {
		if (url == null || url.length() < 2) {
			return false;
		}
		
		Iterator<String> customCategories = mCustomCategoryPath.iterator();
		while(customCategories.hasNext()) {
			String customCategory = customCategories.next();
			// Plain substring test: a stored '/sale/' matches a URL containing '/sale/' anywhere.
			// An empty list returns false.
			if (url.contains(customCategory)) {
				return true;
			}
		}
		
		return false;
	}
}
