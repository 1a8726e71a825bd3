package com.lansato.oshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.network.VolleySingleton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A refreshed token is stored and registered with the server (its device data sent
 * encrypted in p); the result flag follows the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

	@Test
	public void refreshedTokenIsStoredAndRegistered() throws Exception {
		ShopServer server = AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		String udid = MallSharedPreference.getUDID(app);
		// Counts Volley requests that are queued but not yet finished. Zero means every answer has
		// been handled.
		AtomicInteger pending = new AtomicInteger();
		// Registered before the activity starts, so the start's own requests are counted too.
		VolleySingleton.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
				pending.incrementAndGet();
			} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				pending.decrementAndGet();
			}
		});
		Robolectric.buildActivity(MainActivity.class).setup();
		// the start's setGCM (a background thread) makes the "fcm" app and registers its token
		AppTestSupport.waitFor(() -> server.deviceToken(udid) != null && pending.get() == 0);
		String startToken = server.deviceToken(udid);

		// the host renews the token and tells the service
		FirebaseInstanceId.getInstance(FirebaseApp.getInstance("fcm")).deleteInstanceId();
		// Cleared so that a true value afterwards can only come from this registration.
		MallSharedPreference.setSendGCMTokenSuccess(app, false);
		MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
		service.onTokenRefresh();
		// The new token is stored before its registration has finished.
		String token = MallSharedPreference.getGCMToken(app);
		assertNotEquals(startToken, token);
		AppTestSupport.waitFor(() -> pending.get() == 0);
		assertEquals(token, server.deviceToken(udid));
		assertTrue(MallSharedPreference.getSendGCMTokenSuccess(app));
		JsonObject device = server.devices().get(udid);
		// The server records the device data it decrypted from p.
		assertEquals("android", device.get("os").getAsString());
		assertEquals("com.lansato", device.get("package").getAsString());
		assertEquals("1.0.0", device.get("packageversion").getAsString());

		// a device without an id is refused: the flag records the failure
		MallSharedPreference.setUDID(app, "");
		service.onTokenRefresh();
		AppTestSupport.waitFor(() -> pending.get() == 0);
		assertFalse(MallSharedPreference.getSendGCMTokenSuccess(app));
	}
}
