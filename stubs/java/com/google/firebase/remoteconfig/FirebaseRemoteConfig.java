package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseRemoteConfig (com.google.firebase:firebase-config), which no
 * registry here serves. It also stands in for the remote config console: {@link #publish} is how a
 * test, or the start, publishes values; fetch() takes what is published, activateFetched() makes it
 * the active values. getString() gives the active value, else the default, else "".
 */
public class FirebaseRemoteConfig {
	private static final String TAG = "FirebaseRemoteConfig";

	/** The values published on the console stand-in. */
	private static final Map<String, String> sPublished = new HashMap<>();

	private static FirebaseRemoteConfig sInstance;

	private FirebaseRemoteConfigSettings mConfigSettings;
	private Map<String, String> mDefaults = new HashMap<>();
	private Map<String, String> mActive = new HashMap<>();
	/** The values fetched and not yet activated, or null. */
	private Map<String, String> mFetched;

	private FirebaseRemoteConfig() {
	}

	/**
	 * Publishes a value on the console stand-in; the next fetch() takes it.
	 */
	public static void publish(String key, String value) {
		sPublished.put(key, value);
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseRemoteConfig();
		}
		return sInstance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		mConfigSettings = settings;
	}

	/**
	 * Sets the defaults from an xml resource of the app: {@code <defaultsMap>} holding
	 * {@code <entry><key/><value/></entry>} items. The resources are the application's, which the
	 * real library reaches through its default app set up at process start.
	 */
	public void setDefaults(int resourceId) {
		Map<String, String> defaults = new HashMap<>();
		XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
		try {
			String key = null;
			String value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("key".equals(parser.getName())) {
						key = parser.nextText();
					} else if ("value".equals(parser.getName())) {
						value = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
					if (key != null && value != null) {
						defaults.put(key, value);
					}
					key = null;
					value = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
		} finally {
			parser.close();
		}
		mDefaults = defaults;
	}

	public String getString(String key) {
		if (mActive.containsKey(key)) {
			return mActive.get(key);
		}
		if (mDefaults.containsKey(key)) {
			return mDefaults.get(key);
		}
		return "";
	}

	/**
	 * Fetches the values published on the console stand-in; the task is already complete. The
	 * console is local, so every fetch is fresh and the cache expiration plays no part.
	 */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		mFetched = new HashMap<>(sPublished);
		return Tasks.forResult(null);
	}

	/**
	 * Makes the last fetched values the active ones; false when nothing was fetched since the last
	 * activation.
	 */
	public boolean activateFetched() {
		if (mFetched == null) {
			return false;
		}
		mActive = mFetched;
		mFetched = null;
		return true;
	}
}
