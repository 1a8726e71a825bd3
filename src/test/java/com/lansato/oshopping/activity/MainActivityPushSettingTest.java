/*
 * Follows the push setting from a page event to the stored flag. After the start has stored
 * category data, the server's pushalert for this device is set false and the setting page,
 * URLManager key 1015, opens as a sub page; handing its WebViewClient an ajaxSetNotification url
 * schedules the request broadcast. Idling 9.9 s and then 0.1 s brackets the delay, and the test
 * then waits for the devices/view POST and the flag turning false, and counts that POST once.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The setting page's ajaxSetNotification request leads, 10 s later, to
 * /mobileapp/devices/view, whose pushalert sets the receive-notification flag.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPushSettingTest {

	@Test
	public void setNotificationReadsPushAlertTenSecondsLater() throws Exception {
		ShopServer server = AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the start has stored category data before the server's answer is changed.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(app).length() > 0);
		// The server will answer pushalert false for this device, so the flag ending false shows
		// that answer was applied.
		server.setPushAlert(MallSharedPreference.getUDID(app), false);

		activity.showSubFragment(URLManager.getWebUrl(activity, 1015));
		AppTestSupport.idleFor(1000);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		WebView page = pager.getFragment(1).getWebView();
		// Called directly, as the WebView would on starting to load the url; the enable=0 query is
		// part of the url passed.
		shadowOf(page).getWebViewClient().onPageStarted(page,
				server.url("/extcustomer/index/ajaxSetNotification?enable=0"), null);

		// At 9.9 s no request broadcast exists yet; after 100 ms more it does.
		AppTestSupport.idleFor(9900);
		assertFalse(sentRequestBroadcast(app));
		AppTestSupport.idleFor(100);
		assertTrue(sentRequestBroadcast(app));
		AppTestSupport.waitFor(() -> server.requests().contains("POST /mobileapp/devices/view")
				&& !MallSharedPreference.getReceiveNotification(app));
		// Exactly one devices/view POST, so the delayed request ran once.
		assertEquals(1, server.requests().stream().filter("POST /mobileapp/devices/view"::equals).count());
	}

	/**
	 * True once any broadcast with the request action has been sent; this test never clears the
	 * recorded broadcasts.
	 */
	private static boolean sentRequestBroadcast(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "global.event.ACTION_REQUEST".equals(intent.getAction()));
	}
}
