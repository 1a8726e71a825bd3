/*
 * Runs three MainActivity starts against one server to show the optional update question is
 * remembered per version. The first start sees 1.0.1 against the installed 1.0.0, shows the dialog
 * and holds the category request until No lets the start go on without a store launch. A second
 * start with the same versions builds no dialog and reaches the category request itself. After the
 * server reports 1.0.2, a third start asks again, and Yes launches the store and finishes that
 * third activity.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * A newer appVersion asks once per version; No goes on with the start, Yes opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOptionalUpdateTest {

	@Test
	public void newerVersionAsksOncePerVersion() throws Exception {
		ShopServer server = AppTestSupport.server();
		// Only the first value is above the installed 1.0.0, so the question is optional rather
		// than forced.
		server.setAppVersions("1.0.1", "1.0.0");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(asked).getMessage().toString().contains("1.0.1"));
		// The category request waits for the answer.
		assertFalse(server.requests().contains("GET /gapp/category"));

		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the click's posted work before the server is checked.
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.waitFor(() -> server.requests().contains("GET /gapp/category"));
		// No starts nothing, and the activity stays open.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(first.isFinishing());

		// the same version again: no question, the start goes on
		Robolectric.buildActivity(MainActivity.class).setup();
		// The count reaches 2 only once the second start makes its own category request, which no
		// dialog held back.
		AppTestSupport.waitFor(() -> Collections.frequency(server.requests(), "GET /gapp/category") == 2);
		// assertSame compares identity: the second start built no new dialog.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

		// the first activity is gone; a newer one is asked again on the current activity, and Yes
		// opens the store and closes it
		first.finish();
		server.setAppVersions("1.0.2", "1.0.0");
		MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until a dialog other than the first one appears.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.lansato", store.getDataString());
		// The store launch finishes the current activity, the one that asked.
		assertTrue(current.isFinishing());
	}
}
