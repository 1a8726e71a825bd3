/*
 * Keeps an in-memory map from page paths to screen titles. The map is seeded on construction with
 * localized titles for fixed paths and extended with setTitle. getTitle returns null for any path
 * that has no entry.
 */
package com.cj.baseframeworks.manager;

import com.cj.baseframeworks.constants.LocaleResource;

import java.util.HashMap;

public class TitleCacheManager {

	private static TitleCacheManager mInstance;
	private HashMap<String, String> mCacheMap;
	
	/**
	 * Created lazily without locking, so calls should stay on one thread to avoid building two
	 * instances.
	 */
	public static TitleCacheManager instance() {
		if(mInstance == null) {
			mInstance = new TitleCacheManager();
		}
		return mInstance;
	}
	
	public TitleCacheManager() {
		mCacheMap = new HashMap<String, String>();
		loadBaseTitle();
	}

	/**
     * 기본 화면 경로에 대한 타이틀을 로케일 문자열로 등록한다.
     */
	public void loadBaseTitle() {
	    mCacheMap.put("/wishlist", LocaleResource.instance().getString("WISH LIST"));
	    mCacheMap.put("/customer/account", LocaleResource.instance().getString("MY ZONE"));
	    mCacheMap.put("/checkout/cart", LocaleResource.instance().getString("SHOPPING CART"));
	    mCacheMap.put("/checkout/cart/updatePost", LocaleResource.instance().getString("SHOPPING CART"));
	    mCacheMap.put("/extcustomer/index/notificationview", LocaleResource.instance().getString("NOTIFICATION"));
	    mCacheMap.put("/extcustomer/index/tvshoppingnotification", LocaleResource.instance().getString("TV SHOPPING NOTIFICATION"));
	    mCacheMap.put("/extcustomer/index/setting", LocaleResource.instance().getString("SETTINGS"));
	    // The key is computed when loadBaseTitle runs, so it reflects URLManager's root category
	    // key at that moment.
	    mCacheMap.put("/" + URLManager.rootCategoryKey() + ".html", LocaleResource.instance().getString("CATEGORY"));
	    mCacheMap.put("/catalogsearch/result", LocaleResource.instance().getString("SEARCH RESULTS"));
	    mCacheMap.put("/customer/account/login", LocaleResource.instance().getString("CUSTOMER LOGIN"));
	}

	/**
	 * Overwrites any existing title for the path, including the base titles.
	 */
	public void setTitle(String path, String title) {
		mCacheMap.put(path, title);
	}
	
	/**
	 * getTitle returns null both for unknown paths and for paths stored with a null title; this
	 * check tells those two cases apart.
	 */
	public boolean hasPath(String path) {
		return mCacheMap.containsKey(path);
	}
	
	public String getTitle(String path) {
		return mCacheMap.get(path);
	}
}
