/*
 * Checks that MainActivity, on resume, broadcasts a badge count of 0 once BaseApplication holds a
 * non-zero count, and broadcasts nothing when the count is already 0. The activity is set up
 * first, the count set to 3 and earlier broadcasts cleared, so only broadcasts caused by pause and
 * resume are counted; badgeBroadcasts picks them out of the application's recorded broadcasts by
 * action.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cj.baseframeworks.BaseApplication;
import com.lansato.oshopping.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Coming to the foreground announces an app badge count of 0 once a count was set.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBadgeTest {

	@Test
	public void resumeResetsBadge() throws Exception {
		// The server must be running because MainActivity's start calls it, though no answer is
		// checked here.
		AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		BaseApplication.setApplicationBadgeCount(3);
		// Cleared so broadcasts sent during setup are not counted.
		shadowOf(app).clearBroadcastIntents();

		controller.pause().resume();
		List<Intent> badges = badgeBroadcasts(app);
		// Exactly one broadcast takes the count from 3 to 0 and names the package and the main
		// activity class.
		assertEquals(1, badges.size());
		assertEquals(0, badges.get(0).getIntExtra("badge_count", -1));
		assertEquals("com.lansato", badges.get(0).getStringExtra("badge_count_package_name"));
		assertEquals(MainActivity.class.getName(), badges.get(0).getStringExtra("badge_count_class_name"));

		// already 0: nothing more to announce
		shadowOf(app).clearBroadcastIntents();
		controller.pause().resume();
		assertTrue(badgeBroadcasts(app).isEmpty());
	}

	/**
	 * Badge broadcasts in send order; an empty list means none was sent.
	 */
	private static List<Intent> badgeBroadcasts(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction()))
				.collect(Collectors.toList());
	}
}
