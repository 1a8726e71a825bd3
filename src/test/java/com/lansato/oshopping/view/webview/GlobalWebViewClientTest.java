package com.lansato.oshopping.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;

/**
 * What pages ask of the app: the `cjoglobal` bridge and CJOGApp:// commands (in the home page
 * and sub pages), the login cookie synced on page finish, share links and other apps' schemes,
 * the retry view after a load error.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalWebViewClientTest {

	@Test
	public void pageCommandsChangeTheAppsState() throws Exception {
		MainActivity activity = start();
		WebView web = homeWebView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// CartCount: shown on the home badge; no count is 0 (stored, badge hidden).
		assertTrue(client.shouldOverrideUrlLoading(web, "CJOGApp://CartCount?count=12"));
		// The badge is on the home fragment's header; badge() finds it there.
		assertEquals("12", badge(activity).getText().toString());
		assertEquals(View.VISIBLE, badge(activity).getVisibility());
		// With no count parameter, "0" is stored and the badge becomes INVISIBLE rather than GONE.
		client.shouldOverrideUrlLoading(web, "CJOGApp://CartCount");
		assertEquals("0", MallSharedPreference.getCartCount(activity));
		assertEquals(View.INVISIBLE, badge(activity).getVisibility());

		// The lower-case scheme is a command too.
		assertTrue(client.shouldOverrideUrlLoading(web, "cjogapp://NotiCount?count=4"));
		// The count is stored as the string "4".
		assertEquals("4", MallSharedPreference.getNotiCount(activity));

		client.shouldOverrideUrlLoading(web, "CJOGApp://PointAmount?point=150");
		// Points are stored as an int, 150.
		assertEquals(150, MallSharedPreference.getPoint(activity));

		client.shouldOverrideUrlLoading(web, "CJOGApp://ExternalOpen?url=https%3A%2F%2Fexample.com%2Fpromo");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/promo", view.getDataString());

		// Logout clears login, cart, points, user info and the home badge.
		MallSharedPreference.setIsLogin(activity, true);
		// Login and user info are set directly, so Logout has something to clear.
		MallSharedPreference.setUserInfo(activity, "info");
		// A count of 7 makes the badge visible, so its hiding can be seen.
		client.shouldOverrideUrlLoading(web, "CJOGApp://CartCount?count=7");
		assertEquals(View.VISIBLE, badge(activity).getVisibility());
		client.shouldOverrideUrlLoading(web, "CJOGApp://Logout");
		// The looper is idled before the checks, so that work Logout posts has run.
		AppTestSupport.idleFor(100);
		assertFalse(MallSharedPreference.getIsLogin(activity));
		assertEquals("0", MallSharedPreference.getCartCount(activity));
		assertEquals(0, MallSharedPreference.getPoint(activity));
		assertEquals("", MallSharedPreference.getUserInfo(activity));
		assertEquals(View.INVISIBLE, badge(activity).getVisibility());

		// A layer on home: back runs its close callback and keeps the app open.
		client.shouldOverrideUrlLoading(web, "CJOGApp://EventLayer?state=1&callback=closeLayer");
		activity.onBackPressed();
		// The callback name gets "();" added: closeLayer becomes javascript:closeLayer();.
		assertEquals("javascript:closeLayer();", shadowOf(web).getLastLoadedUrl());
		// With the layer open, back press runs the callback instead of finishing the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageCommandsActOnSubPages() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = start();
		// The category page below is expected to show BEAUTY and then ELECTRONICS for id 42, so
		// the test waits for the category data first.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		View footer = activity.findViewById(R.id.layout_footer);

		// A page's titles set the header and are kept for its path.
		activity.showSubFragment(server.url("/sales/order/history"));
		AppTestSupport.idleFor(100);
		// The first sub page takes pager page 1.
		SubFragment sub = (SubFragment) pager.getFragment(1);
		WebView web = sub.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		View header = sub.getView().findViewById(R.id.layout_header);
		// The percent-encoded title shows upper-cased as ORDER HISTORY. The cache keeps "Order
		// History" under the url's path alone, without host.
		client.shouldOverrideUrlLoading(web, "CJOGApp://HeaderTitle?title=Order%20History");
		assertEquals("ORDER HISTORY", title(sub));
		assertEquals("Order History", TitleCacheManager.instance().getTitle("/sales/order/history"));
		// DetailPage sets the header title the same upper-cased way.
		client.shouldOverrideUrlLoading(web, "CJOGApp://DetailPage?title=Red%20Dress");
		assertEquals("RED DRESS", title(sub));

		// A popup layer hides header and footer; back runs its close callback and keeps the page.
		client.shouldOverrideUrlLoading(web, "CJOGApp://EventPopupLayer?state=1&callback=closePopup");
		// 500 ms lets the header and footer finish moving out of sight.
		AppTestSupport.idleFor(500);
		assertTrue(header.getTranslationY() < 0);
		assertTrue(footer.getTranslationY() > 0);
		activity.onBackPressed();
		assertEquals("javascript:closePopup();", shadowOf(web).getLastLoadedUrl());
		// Back only runs closePopup; the sub page stays on page 1.
		assertEquals(1, pager.getCurrentItem());

		// A layer disables header and footer until back closes it.
		client.shouldOverrideUrlLoading(web, "CJOGApp://EventLayer?state=1&callback=closeFilter()");
		// Header and footer stay in place but stop taking input while the layer is open.
		assertFalse(header.isEnabled());
		assertFalse(footer.isEnabled());
		activity.onBackPressed();
		// A callback given as closeFilter() still becomes javascript:closeFilter();, with no
		// doubled parentheses.
		assertEquals("javascript:closeFilter();", shadowOf(web).getLastLoadedUrl());
		assertTrue(header.isEnabled());
		assertTrue(footer.isEnabled());

		// A category page: its title follows the category the page selects, not page titles.
		activity.showSubFragment(server.url("/shop/beauty.html"));
		AppTestSupport.idleFor(100);
		// A second sub page opens on pager page 2, above the order history page.
		SubFragment category = (SubFragment) pager.getFragment(2);
		web = category.getWebView();
		client = shadowOf(web).getWebViewClient();
		assertEquals("BEAUTY", title(category));
		// ListSelected?id=42 switches the title to the category with id 42, ELECTRONICS.
		client.shouldOverrideUrlLoading(web, "CJOGApp://ListSelected?id=42");
		assertEquals("ELECTRONICS", title(category));
		client.shouldOverrideUrlLoading(web, "CJOGApp://HeaderTitle?title=Audio");
		// On a category page HeaderTitle is ignored; the title stays the selected category's.
		assertEquals("ELECTRONICS", title(category));
	}

	@Test
	public void bridgeLoginSuccessLogsInAndLinksTheAccount() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = start();
		WebView web = homeWebView(activity);

		// What the page's script calls: window.cjoglobal.postMessage(json).
		Object bridge = shadowOf(web).getJavascriptInterface("cjoglobal");
		// getMethod finds the public postMessage(String) the page's script calls.
		Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
		// WebView exposes only methods carrying @JavascriptInterface to page script, so the
		// annotation is part of the contract.
		assertTrue(postMessage.isAnnotationPresent(JavascriptInterface.class));
		// The bridge's class need not be public; without setAccessible, invoking its method from
		// this package could throw IllegalAccessException.
		postMessage.setAccessible(true);
		// The login info comes from the test server for customer 1001, as the site's page would
		// send it.
		JSONObject message = new JSONObject().put("method", "loginSuccess").put("info", server.loginInfo("1001"));
		postMessage.invoke(bridge, message.toString());
		AppTestSupport.idleFor(100);

		assertTrue(MallSharedPreference.getIsLogin(activity));
		assertEquals("1001", MallSharedPreference.getAppCid(activity));
		// The stored cart count after login is 3.
		assertEquals("3", MallSharedPreference.getCartCount(activity));
		String udid = MallSharedPreference.getUDID(activity);
		// The account link is sent to the server off the main thread, so the test polls until the
		// server maps this device's UDID to 1001.
		AppTestSupport.waitFor(() -> "1001".equals(server.accountLinks().get(udid)));
	}

	@Test
	public void loginCookieSyncsTheAppsLoginOnPageFinish() throws Exception {
		MainActivity activity = start();
		WebView web = homeWebView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The home page's url, used for every onPageFinished below.
		String url = shadowOf(web).getLastLoadedUrl();
		CookieManager cookies = CookieManager.getInstance();

		// The site logged in: the app follows.
		cookies.setCookie(URLManager.getCookieDomain(activity), "isCustomerLogin=1");
		// The login check runs on page finish, so setting the cookie alone changes nothing until
		// onPageFinished.
		client.onPageFinished(web, url);
		assertTrue(MallSharedPreference.getIsLogin(activity));

		// Still logged in on the site: nothing changes.
		client.shouldOverrideUrlLoading(web, "CJOGApp://CartCount?count=5");
		// A cart count is set first so that a visible badge after this finish proves nothing was
		// cleared.
		client.onPageFinished(web, url);
		AppTestSupport.idleFor(100);
		assertTrue(MallSharedPreference.getIsLogin(activity));
		assertEquals(View.VISIBLE, badge(activity).getVisibility());

		// The cookie is gone: the app logs out.
		cookies.removeAllCookies(null);
		// With every cookie removed, the next finish logs the app out, stores "0" as the cart
		// count and hides the badge.
		client.onPageFinished(web, url);
		AppTestSupport.idleFor(100);
		assertFalse(MallSharedPreference.getIsLogin(activity));
		assertEquals("0", MallSharedPreference.getCartCount(activity));
		assertEquals(View.INVISIBLE, badge(activity).getVisibility());

		// The site emptied the cookie: the app logs out too.
		cookies.setCookie(URLManager.getCookieDomain(activity), "isCustomerLogin=1");
		// Logged in again first, so the empty value is tested from a logged-in state.
		client.onPageFinished(web, url);
		cookies.setCookie(URLManager.getCookieDomain(activity), "isCustomerLogin=");
		// isCustomerLogin present but empty counts as logged out.
		client.onPageFinished(web, url);
		assertFalse(MallSharedPreference.getIsLogin(activity));
	}

	@Test
	public void loadErrorShowsRetryViewThatReloads() throws Exception {
		MainActivity activity = start();
		WebView web = homeWebView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();

		// An SSL handshake error adds no retry view.
		client.onReceivedError(web, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "handshake", url);
		assertNull(web.findViewById(R.id.layout_error));

		// A host lookup failure adds the retry view inside the web view.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
		// Reload count before the retry, so exactly one added reload can be checked.
		int reloads = shadowOf(web).getReloadInvocations();
		web.findViewById(R.id.layout_error).findViewById(R.id.tv_retry).performClick();
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

		// The next page start removes the retry view again.
		client.onPageStarted(web, url, null);
		assertNull(web.findViewById(R.id.layout_error));
	}

	@Test
	public void shareLinksAndOtherSchemesLeaveThePage() throws Exception {
		MainActivity activity = start();
		WebView web = homeWebView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Packages and intent filters are added between calls, so each link can be tried both
		// unhandled and handled.
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());

		// A facebook sharer link opens ShareDialog instead of loading in the page.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.facebook.com/sharer/sharer.php?u=x"));
		AppTestSupport.idleFor(100);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("share_dialog"));

		// whatsapp: its store page while missing, then the app.
		String whatsapp = "whatsapp://send?text=hello";
		assertTrue(client.shouldOverrideUrlLoading(web, whatsapp));
		// With com.whatsapp not installed, the chooser carries the app's store details page.
		assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", chosen(activity).getDataString());
		packages.addPackage("com.whatsapp");
		client.shouldOverrideUrlLoading(web, whatsapp);
		// Once the package exists, the chooser carries the whatsapp url itself.
		assertEquals(whatsapp, chosen(activity).getDataString());

		// intent: its package's store page while nothing handles it, then the handler.
		String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
		assertTrue(client.shouldOverrideUrlLoading(web, scan));
		assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());
		ComponentName scanner = new ComponentName("com.example.scanner", "com.example.scanner.ScanActivity");
		packages.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("zxing");
		// The filter matches what the intent url parses to: ACTION_VIEW, DEFAULT and BROWSABLE
		// categories, scheme zxing.
		packages.addIntentFilterForActivity(scanner, filter);
		client.shouldOverrideUrlLoading(web, scan);
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("zxing://scan/", app.getDataString());
		assertEquals("com.example.scanner", app.getPackage());
	}

	/** Starts the app logged out and lets the start's cart count arrive. */
	private static MainActivity start() throws Exception {
		AppTestSupport.server();
		// Logged out at start, so login tests begin from a known state.
		MallSharedPreference.setIsLogin(RuntimeEnvironment.getApplication(), false);
		// "-" is a marker no real count takes; waiting until it changes shows the start's own cart
		// count has arrived.
		MallSharedPreference.setCartCount(RuntimeEnvironment.getApplication(), "-");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> !"-".equals(MallSharedPreference.getCartCount(activity)));
		// A further idle lets work that follows the count's arrival run before the test sends its
		// own commands.
		AppTestSupport.idleFor(100);
		return activity;
	}

	/** The intent inside the chooser the app started last. */
	private static Intent chosen(MainActivity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next
		// started activity.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The intent the app wrapped inside the chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String title(SubFragment fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString();
	}

	private static WebView homeWebView(MainActivity activity) {
		return ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getFragment(0).getWebView();
	}

	private static TextView badge(MainActivity activity) {
		// The badge is always read from home's fragment, page 0, even while a sub page is shown.
		return ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getFragment(0).getView()
				.findViewById(R.id.tv_cart_count);
	}
}
