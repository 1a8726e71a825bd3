package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseAnalytics (com.google.firebase:firebase-analytics), which no
 * registry here serves. Records the screens and events the app reports in the log, under the tag
 * "FirebaseAnalytics", where the real one would send them to the analytics console.
 */
public class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";

	private static FirebaseAnalytics sInstance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	/**
	 * Records the screen now shown in the activity.
	 */
	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "screen " + screenName + " (" + screenClassOverride + ")");
	}

	/**
	 * Records an event with its parameters (may be null).
	 */
	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event " + name + " " + params);
	}
}
