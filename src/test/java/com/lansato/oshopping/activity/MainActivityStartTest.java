/*
 * Runs one full MainActivity start with the user marked logged in, an app cid set, and remote
 * config publishing version_code 2 and a domain_real that points at the shop server's port. It
 * waits until category and guide search data are stored and the server holds both the device token
 * and the account link for the device's udid, then checks the request log: info.json twice, the
 * first before the category request. Home loads from the new host over https, the splash stays
 * until onPageFinished, and running the application's onCreate again keeps the udid.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/**
 * The start. A remote config fetch with a new version_code and another host name of the
 * shop server reloads home from that host; the startup calls reach the server and fill the
 * preferences; the splash goes when the home page finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void startLoadsHomeAndRegistersDevice() throws Exception {
		ShopServer server = AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// Read before the start; every later check compares against it.
		String udid = MallSharedPreference.getUDID(app);
		MallSharedPreference.setIsLogin(app, true);
		MallSharedPreference.setAppCid(app, "1001");
		// The server's own port on localhost, so home built from this host still reaches the test
		// server.
		String newHost = "localhost:" + server.getPort();
		// Published before the start so its config fetch returns these values.
		FirebaseRemoteConfig.publish("version_code", "2");
		FirebaseRemoteConfig.publish("domain_real", newHost);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(app).length() > 0
				&& MallSharedPreference.getGuideSearchData(app).length() > 0
				&& server.deviceToken(udid) != null && server.accountLinks().containsKey(udid));

		assertTrue(udid.length() > 0);
		// The registered token is the stored GCM token.
		assertEquals(MallSharedPreference.getGCMToken(app), server.deviceToken(udid));
		// The account link stores the app cid set before the start.
		assertEquals("1001", server.accountLinks().get(udid));
		assertTrue(MallSharedPreference.getAppVersionData(app).contains("1.0.0"));
		List<String> requests = server.requests();
		// the fetch's new version_code ran the start again
		assertEquals(2, Collections.frequency(requests, "GET /appinfo/info.json"));
		// indexOf gives the first occurrence, so the first info.json precedes the category
		// request.
		assertTrue(requests.indexOf("GET /appinfo/info.json") < requests.indexOf("GET /gapp/category"));
		assertTrue(requests.contains("GET /gapp/search") && requests.contains("GET /gapp/cart"));
		// The default versions raise no update dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		WebView home = pager.getFragment(0).getWebView();
		String homeUrl = shadowOf(home).getLastLoadedUrl();
		// The home url is built with https and the domain_real host.
		assertEquals("https://" + newHost + "/", homeUrl);
		assertNotNull(activity.findViewById(R.id.splash));
		// Called by hand, as the WebView would on finishing; the splash view is removed then.
		shadowOf(home).getWebViewClient().onPageFinished(home, homeUrl);
		assertNull(activity.findViewById(R.id.splash));

		// a later process start keeps the device id
		app.onCreate();
		assertEquals(udid, MallSharedPreference.getUDID(app));
	}
}
