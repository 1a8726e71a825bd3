/*
 * Covers the forced update path and CommonUtil.isUpdateVersion. The first test has the server
 * report 1.0.1 against the installed 1.0.0, waits for both the dialog and the device registration,
 * and shows the dialog holds back the category request while registration still goes through;
 * confirming starts the store view intent and finishes the activity. The second test fixes the
 * installed version at 1.0.9 and checks that only a three-part numeric version above it counts as
 * an update.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.util.CommonUtil;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A server min version above the app's (1.0.0) stops the start with the forced update
 * dialog, whose confirm opens the store and closes the app; and the version comparison rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityForcedUpdateTest {

	@Test
	public void minVersionAboveAppsForcesUpdate() throws Exception {
		ShopServer server = AppTestSupport.server();
		// Both versions the server reports are 1.0.1, one step above the installed 1.0.0.
		server.setAppVersions("1.0.1", "1.0.1");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog and the token registration arrive asynchronously, so both are awaited; a
		// stored token shows registration is not held back by the dialog.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& server.deviceToken(MallSharedPreference.getUDID(app)) != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Not cancelable, so back cannot dismiss the dialog and skip the update.
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.1"));
		// The start stops at the dialog: the category request is never made.
		assertFalse(server.requests().contains("GET /gapp/category"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lansato", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateVersionComparesNumberParts() {
		Application app = RuntimeEnvironment.getApplication();
		// Installed version 1.0.9 for every comparison below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.9";

		// Parts compare as numbers: 10 > 9 makes 1.0.10 newer although it sorts lower as text.
		assertTrue(CommonUtil.isUpdateVersion(app, "1.0.10"));
		assertTrue(CommonUtil.isUpdateVersion(app, "1.1.0"));
		assertTrue(CommonUtil.isUpdateVersion(app, "2.0.0"));
		assertFalse(CommonUtil.isUpdateVersion(app, "1.0.9"));
		assertFalse(CommonUtil.isUpdateVersion(app, "1.0.8"));
		// The first part decides first: 0 < 1 makes 0.9.10 older despite its larger last part.
		assertFalse(CommonUtil.isUpdateVersion(app, "0.9.10"));
		// Two parts, four parts, a non-numeric part or the empty string are never an update.
		assertFalse(CommonUtil.isUpdateVersion(app, "1.1"));
		assertFalse(CommonUtil.isUpdateVersion(app, "1.0.9.1"));
		assertFalse(CommonUtil.isUpdateVersion(app, "1.0.x"));
		assertFalse(CommonUtil.isUpdateVersion(app, ""));
	}
}
