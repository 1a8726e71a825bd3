/*
 * Drives MyFirebaseMessagingService directly with hand-built data maps and checks what each push
 * leaves behind: the one notification it posts, the stored and broadcast badge count, and where
 * the notification's tap intent leads. Each test builds a payload with push and hands it to
 * receive, which clears every notification first, so the notification returned belongs to that
 * delivery alone. The shop server from AppTestSupport serves the target pages and images and
 * records which push ids MainActivity reports as read.
 */
package com.lansato.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.lansato.R;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.activity.push.PushDummyActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages reach MyFirebaseMessagingService as the host delivers them; the notification
 * leads through PushDummyActivity into MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {

	/**
	 * Test server; its url builds every target and image address, and pushReads holds the push ids
	 * reported as read, keyed by device udid.
	 */
	private ShopServer server;
	private Application app;
	private MyFirebaseMessagingService service;
	private NotificationManager manager;
	/**
	 * Shadow of manager; receive reads posted notifications from it, and tests look up
	 * notifications by id through it, such as 10002 and 123.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// Only onCreate runs; tests call onMessageReceived directly rather than reaching the
		// service through an intent.
		service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
		// Turned on before each test because a push is dropped while this flag is off, as
		// receiveSettingAndAppVersionGatePushes shows.
		MallSharedPreference.setReceiveNotification(app, true);
	}

	@Test
	public void textPushNotificationOpensTargetPageAndReportsRead() throws Exception {
		String target = server.url("/event/summer-sale.html");
		// Badge "3" in the payload must be both stored in the preference and broadcast.
		receive(push("1", "1.0.0", "P100", target, "3"));

		assertEquals("3", MallSharedPreference.getNotiCount(app));
		// findFirst().get() throws when no badge broadcast was sent, which fails the test; the
		// broadcast carries the count as an int although the payload holds the string "3".
		Intent badge = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
		assertEquals(3, badge.getIntExtra("badge_count", -1));
		assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

		// A type 1 push is posted under id 10002, titled with the payload's Title.
		Notification notification = notifications.getNotification(10002);
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		// The content intent is a PendingIntent; its saved intent shows which activity a tap
		// starts.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushDummyActivity.class.getName(), opened.getComponent().getClassName());

		// Creating PushDummyActivity is enough for it to start MainActivity, which is then read
		// back as the next started activity.
		Robolectric.buildActivity(PushDummyActivity.class, opened).create();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// setup runs create, start and resume; the read report reaches the server asynchronously,
		// so the test polls until this device's udid appears.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		String udid = MallSharedPreference.getUDID(activity);
		AppTestSupport.waitFor(() -> server.pushReads().containsKey(udid));
		// The server keeps a list of push ids per udid; only P100 was reported.
		assertEquals("[P100]", server.pushReads().get(udid).toString());
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		// Half a second of idling lets the pager move to the sub page before its position is read;
		// index 1 holds the SubFragment whose WebView loads the target.
		AppTestSupport.idleFor(500);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getFragment(1) instanceof SubFragment);
		assertEquals(target, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void eachPushTypeGetsItsNotification() throws Exception {
		String target = server.url("/event/page.html");
		// Type 2 with a picture: the downloaded image in a big picture notification, opened as type 1.
		Map<String, String> image = push("2", "1.0.0", "P2", target, null);
		// A url the server can serve, so the picture download succeeds.
		image.put("ImageUrl", server.url("/img/push-banner.png"));
		Notification shown = receive(image);
		Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
		// The server's banner is 64 pixels wide, so this width proves the downloaded bitmap became
		// the big picture.
		assertEquals(64, picture.getWidth());
		assertEquals(1, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("extra_push_type", 0));

		// Type 2 whose picture cannot be had: the plain text notification.
		image.put("ImageUrl", server.url("/img/missing"));
		shown = receive(image);
		assertNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));

		// Type 3 web popup: opened as type 2, which MainActivity shows in PushPopupWebviewActivity.
		shown = receive(push("3", "1.0.0", "P3", target, null));
		// The tap intent carries the target url and the push id over unchanged.
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(2, opened.getIntExtra("extra_push_type", 0));
		assertEquals(target, opened.getStringExtra("extra_push_target_url"));
		assertEquals("P3", opened.getStringExtra("extra_push_pid"));

		// Type 4 whose image cannot be had: no popup, no notification.
		Map<String, String> popup = push("4", "1.0.0", "P4", target, null);
		popup.put("ImageUrl", server.url("/img/missing"));
		// receive returns null only when nothing was posted; no activity start shows the popup was
		// skipped too.
		assertNull(receive(popup));
		assertNull(shadowOf(app).getNextStartedActivity());

		// An unknown type shows nothing but keeps the badge count.
		assertNull(receive(push("9", "1.0.0", "P9", target, "7")));
		// The badge is stored although the unknown type posts nothing.
		assertEquals("7", MallSharedPreference.getNotiCount(app));

		// Untyped: a plain notification that hands the whole payload to MainActivity.
		Map<String, String> plain = new HashMap<>();
		// Untyped pushes use lower-case title and body keys, unlike the typed Title and Message.
		plain.put("title", "Hello");
		plain.put("body", "New arrivals");
		receive(plain);
		// Untyped notifications are posted under id 123.
		Notification untyped = notifications.getNotification(123);
		assertEquals("New arrivals", untyped.extras.getString(Notification.EXTRA_TEXT));
		Intent main = shadowOf(untyped.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The whole data map arrives in MainActivity as the bundle extra "push".
		assertEquals("Hello", main.getBundleExtra("push").getString("title"));
	}

	@Test
	public void receiveSettingAndAppVersionGatePushes() throws Exception {
		MallSharedPreference.setReceiveNotification(app, false);
		assertNull(receive(push("1", "1.0.0", "P1", server.url("/a.html"), "5")));
		// With receiving off the push is dropped before its badge is stored, so the "5" never
		// reaches the preference.
		assertNotEquals("5", MallSharedPreference.getNotiCount(app));
		// Restored so the version cases below are decided by the version check alone.
		MallSharedPreference.setReceiveNotification(app, true);

		// Sets the installed versionName that each push's AppVersion is compared with.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.17";
		// Shown: the same version, the same with surrounding spaces, and lower versions compared
		// part by part as numbers, so 1.2.7 is below 1.2.17 since 7 < 17.
		String[] shown = { "1.2.17", " 1.2.17 ", "1.2.7", "1.1.99", "0.9.99" };
		// Dropped: any higher version and any value that is not three numeric parts, down to the
		// empty string.
		String[] dropped = { "1.2.18", "1.3.0", "2.0.0", "1.2", "1.2.17.1", "1.2.x", "" };
		for (String version : shown) {
			// The version is passed as the assertion message so a failure names the value that
			// broke.
			assertNotNull(version, receive(push("1", version, "P1", server.url("/a.html"), null)));
		}
		for (String version : dropped) {
			assertNull(version, receive(push("1", version, "P1", server.url("/a.html"), null)));
		}
	}

	@Test
	public void pushWithoutVersionIsDroppedAndWithoutPidIsShown() throws Exception {
		Map<String, String> data = push("1", "1.0.0", "P1", server.url("/a.html"), null);
		// A push with no AppVersion at all is dropped.
		data.remove("AppVersion");
		assertNull(receive(data));

		data.put("AppVersion", "1.0.0");
		data.remove("PID");
		Notification shown = receive(data);
		// A push without PID still shows, and its tap intent then holds no pid extra.
		assertNull(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("extra_push_pid"));
	}

	/** A typed push's data as the shop's sender fills it. */
	private static Map<String, String> push(String type, String appVersion, String pid, String target, String badge) {
		// Title and Message are fixed, so tests check "Sale" as the title; Badge is put only when
		// given, so a null badge leaves the key absent rather than null.
		Map<String, String> data = new HashMap<>();
		data.put("PushType", type);
		data.put("AppVersion", appVersion);
		data.put("PID", pid);
		data.put("TargetUrl", target);
		data.put("Title", "Sale");
		data.put("Message", "Today only");
		if (badge != null) {
			data.put("Badge", badge);
		}
		return data;
	}

	/** Delivers the push as the host does and returns the notification it left, if any. */
	private Notification receive(Map<String, String> data) {
		// Clearing first means an earlier step's notification is never returned for this delivery.
		manager.cancelAll();
		service.onMessageReceived(new RemoteMessage("sender", data, null));
		List<Notification> all = notifications.getAllNotifications();
		// Returns the first posted notification or null when none was posted; a push posting
		// several would show only its first here.
		return all.isEmpty() ? null : all.get(0);
	}
}
