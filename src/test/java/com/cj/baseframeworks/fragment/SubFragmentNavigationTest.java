/*
 * Checks how links move MainActivity's BaseFragmentViewPager, where position 0 is the home page.
 * Links taken from the home web view's client push a SubFragment at position 1, back buttons
 * return to 0, the main page's url from a sub page goes home, and a foreign host goes out as a
 * VIEW intent. The second test pushes pages with showSubFragment and reads the type and title of
 * the current page's HeaderView. start must run first in each test, since it sets the server,
 * activity and pager fields that the helpers use.
 */
package com.cj.baseframeworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sub pages on the pager, opened by the home page's links; their header follows the url.
 */
@RunWith(RobolectricTestRunner.class)
public class SubFragmentNavigationTest {

	/**
	 * Set by start and used by both tests and their helpers.
	 */
	private ShopServer server;
	private MainActivity activity;
	private BaseFragmentViewPager pager;

	private void start() throws Exception {
		server = AppTestSupport.server();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category pages are known once the start has stored the categories.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);
		pager = activity.findViewById(R.id.container);
	}

	private String loaded(BaseFragment fragment) {
		// Nothing renders here, so the last url handed to the web view shows which page was
		// opened.
		return shadowOf(fragment.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void linksOpenSubPagesThatBackAndTheMainLinkClose() throws Exception {
		start();
		WebView homeView = pager.getFragment(0).getWebView();
		WebViewClient home = shadowOf(homeView).getWebViewClient();
		String page = server.url("/some/page.html");

		// True means the app took the link itself instead of letting the home web view load it.
		assertTrue(home.shouldOverrideUrlLoading(homeView, page));
		AppTestSupport.idleFor(100);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getFragment(1) instanceof SubFragment);
		assertEquals(page, loaded(pager.getFragment(1)));
		// ib_prev is the sub page's back button.
		pager.getFragment(1).getView().findViewById(R.id.ib_prev).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(0, pager.getCurrentItem());

		// The page left behind is dropped when a new one is pushed.
		String other = server.url("/other/page.html");
		home.shouldOverrideUrlLoading(homeView, other);
		AppTestSupport.idleFor(100);
		// Two pages, home and the new one: the page left at position 1 was replaced, not kept
		// beside it.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(other, loaded(pager.getFragment(1)));
		// The system back does the same as the header's back button.
		activity.onBackPressed();
		AppTestSupport.idleFor(100);
		assertEquals(0, pager.getCurrentItem());

		// The main page's link in a sub page goes back home.
		home.shouldOverrideUrlLoading(homeView, page);
		AppTestSupport.idleFor(100);
		WebView subView = pager.getFragment(1).getWebView();
		// The main page's url, URLManager's 1000, followed from inside the sub page.
		shadowOf(subView).getWebViewClient().shouldOverrideUrlLoading(subView, URLManager.getWebUrl(activity, 1000));
		AppTestSupport.idleFor(100);
		assertEquals(0, pager.getCurrentItem());

		// A host other than the server's.
		String outside = "http://www.example.org/news";
		// The app takes the link and hands it to another app as an ACTION_VIEW intent carrying the
		// same url.
		assertTrue(home.shouldOverrideUrlLoading(homeView, outside));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(outside, view.getDataString());
	}

	@Test
	public void headerTypeFollowsTheUrl() throws Exception {
		start();
		// A foreign host and a plain server page both get no header.
		assertHeader("https://www.example.org/promo", HeaderView.TypeHeader.NONE, null);
		assertHeader(server.url("/about-us"), HeaderView.TypeHeader.NONE, null);
		assertHeader(URLManager.getWebUrl(activity, 1009) + "dress", HeaderView.TypeHeader.SEARCH_RESULT, null);
		// The on-air page gets a SELECT header titled with the live channel.
		assertHeader(server.url("/onair"), HeaderView.TypeHeader.SELECT, "LIVE CHANNEL");
		assertHeader(server.url("/shop/beauty.html"), HeaderView.TypeHeader.SELECT, "BEAUTY");
		// A child category's page shows its parent.
		assertHeader(server.url("/shop/fashion/women.html"), HeaderView.TypeHeader.SELECT, "FASHION");

		// My zone, logged in, has the notification and setting buttons.
		MallSharedPreference.setIsLogin(activity, true);
		assertHeader(URLManager.getWebUrl(activity, 1007), HeaderView.TypeHeader.MYZONE, null);
		HeaderView header = currentHeader();
		// Pages opened from my zone land right after it, at myZone + 1.
		int myZone = pager.getCurrentItem();
		header.findViewById(R.id.ib_noti).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(URLManager.getWebUrl(activity, 1014), loaded(pager.getFragment(myZone + 1)));
		// Back takes the notification page away, so the setting page is expected at the same
		// position.
		activity.onBackPressed();
		header.findViewById(R.id.ib_setting).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(URLManager.getWebUrl(activity, 1015), loaded(pager.getFragment(myZone + 1)));
	}

	private HeaderView currentHeader() {
		return pager.getFragment(pager.getCurrentItem()).getView().findViewById(R.id.layout_header);
	}

	private void assertHeader(String url, HeaderView.TypeHeader type, String title) {
		// Each call pushes a new page and then reads the header of whatever page is current.
		activity.showSubFragment(url);
		AppTestSupport.idleFor(100);
		HeaderView header = currentHeader();
		// The url is the failure message, so a mismatch names the page; the title is checked only
		// when one is given.
		assertEquals(url, type, header.getHeaderType());
		if (title != null) {
			assertEquals(url, title, ((TextView) header.findViewById(R.id.tv_title)).getText().toString());
		}
	}
}
