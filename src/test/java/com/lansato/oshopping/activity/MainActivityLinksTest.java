/*
 * Each test starts MainActivity against the shop server, idles the main looper briefly and reads
 * the BaseFragmentViewPager: index 0 holds the home WebView and index 1 the sub page, and a page's
 * last loaded url is the checked result. URLManager.getWebUrl supplies the app's own urls by key,
 * 1000 for home and 1011 for the social login. The home WebView's reload count tells a reload from
 * a fresh load, and browser starts are read as the next started activity.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/**
 * Links into the app. A VIEW intent's url or a dynamic link's deep link opens as a sub
 * page; the main url brought in later reloads home; a social login link goes to the browser;
 * another app's broadcast opens no page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLinksTest {

	@Test
	public void viewIntentsOpenTheirLinks() throws Exception {
		ShopServer server = AppTestSupport.server();
		String link = server.url("/shop/fashion/women.html");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		MainActivity activity = controller.get();
		// Idling 100 ms lets the posted page switch run before the pager is read.
		AppTestSupport.idleFor(100);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(link, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());

		WebView home = pager.getFragment(0).getWebView();
		// Baseline count, so exactly one added reload can be detected.
		int reloads = shadowOf(home).getReloadInvocations();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URLManager.getWebUrl(activity, 1000))));
		AppTestSupport.idleFor(100);
		assertEquals(0, pager.getCurrentItem());
		// Home is shown again and reloaded once, not loaded anew.
		assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());

		String social = URLManager.getWebUrl(activity, 1011);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(social)));
		// The browser start happens at once, with no idling needed.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// The intent names an explicit browser package and carries the social url as its data.
		assertEquals("com.android.chrome", browser.getComponent().getPackageName());
		assertEquals(social, browser.getDataString());
	}

	@Test
	public void dynamicLinkOpensItsDeepLink() throws Exception {
		ShopServer server = AppTestSupport.server();
		String deepLink = server.url("/special-shop/clearance.html");
		// The deep link is URL-encoded into the link parameter; the sub page must load it decoded.
		Uri dynamicLink = Uri.parse("https://example.page.link/?link=" + URLEncoder.encode(deepLink, "UTF-8"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, dynamicLink)).setup().get();
		AppTestSupport.idleFor(100);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(deepLink, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void otherAppsBroadcastOpensNoPage() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing the package lets a context be created for it, so broadcasts sent through that
		// context come from another package.
		shadowOf(activity.getPackageManager()).installPackage(other);
		// One search intent is sent twice, first from the other package and then from the app
		// itself.
		Intent search = new Intent("global.event.ACTION_SEARCH").putExtra("url", server.url("/shop/fashion/women.html"));

		activity.createPackageContext(other.packageName, 0).sendBroadcast(search);
		AppTestSupport.idleFor(100);
		// Still on home: the other package's broadcast opened nothing.
		assertEquals(0, pager.getCurrentItem());

		// The app's own broadcast still opens the page.
		activity.sendBroadcast(search);
		AppTestSupport.idleFor(100);
		assertEquals(1, pager.getCurrentItem());
	}
}
