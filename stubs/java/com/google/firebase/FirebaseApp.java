package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which no registry here
 * serves. Keeps the apps the code registers by name; only the members the app calls.
 */
public class FirebaseApp {
	private static final Map<String, FirebaseApp> sApps = new HashMap<>();

	private final String mName;
	private final FirebaseOptions mOptions;

	private FirebaseApp(String name, FirebaseOptions options) {
		mName = name;
		mOptions = options;
	}

	/**
	 * Registers an app under the name and returns it. A name already registered keeps its app
	 * (and so its instance id): the start registers "fcm" again each time it runs its setup.
	 */
	public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
		synchronized (sApps) {
			// FirebaseApp throws IllegalStateException for a taken name; this stub returns the
			// app.
			FirebaseApp app = sApps.get(name);
			if (app == null) {
				app = new FirebaseApp(name, options);
				sApps.put(name, app);
			}
			return app;
		}
	}

	/**
	 * Returns the app registered under the name; throws IllegalStateException when none was.
	 */
	public static FirebaseApp getInstance(String name) {
		synchronized (sApps) {
			FirebaseApp app = sApps.get(name);
			if (app == null) {
				throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
			}
			return app;
		}
	}
}
