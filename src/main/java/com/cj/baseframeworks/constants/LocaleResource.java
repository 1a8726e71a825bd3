package com.cj.baseframeworks.constants;

import android.app.Application;

import com.cj.baseframeworks.log.CJOGLog;
import com.lansato.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Texts of the app's own views for the store locale in force. The keys are the English texts;
 * NOMAL gives the key itself, TH the Thai text from res/raw/locale_th.json (a JSON object of
 * key to text), or the key when the file has none for it.
 * Whoever changes the locale announces it (global.event.ACTION_LOCALE_CHANGED); create() does not.
 */
public class LocaleResource {
	private static final String TAG = "LocaleResource";

	public enum ResourceLocale {
		NOMAL, TH
	}

	/**
	 * The instance is replaced, never edited: a change of locale builds a new instance with its
	 * own strings.
	 */
	private static LocaleResource mInstance;

	private ResourceLocale mLocale;
	private HashMap<String, String> mStrings = new HashMap<String, String>();

	private LocaleResource(Application application, ResourceLocale locale) {
		mLocale = locale;

		if (locale == ResourceLocale.TH) {
			loadStrings(application, R.raw.locale_th);
		}
	}

	/**
	 * Puts the locale in force; null keeps the one in force (NOMAL when there is none yet).
	 */
	public static void create(Application application, ResourceLocale locale) {
		if (locale == null) {
			// When there is no instance yet, instance() creates the NOMAL one, and the check below
			// then keeps it.
			locale = instance().mLocale;
		}

		// The same locale keeps the strings already loaded; a different one rebuilds and reloads
		// them.
		if (mInstance == null || mInstance.mLocale != locale) {
			mInstance = new LocaleResource(application, locale);
		}
	}

	public static LocaleResource instance() {
		if (mInstance == null) {
			// No Application is needed here, since only TH reads a file.
			mInstance = new LocaleResource(null, ResourceLocale.NOMAL);
		}
		return mInstance;
	}

	public String getString(String key) {
		String value = mStrings.get(key);
		// A missing key returns itself, so NOMAL, and any text the file lacks, shows the key text.
		return value != null ? value : key;
	}

	private void loadStrings(Application application, int rawResId) {
		InputStream in = application.getResources().openRawResource(rawResId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			// On a read or parse error the map keeps only what was put so far (nothing when
			// parsing fails), and every text falls back to its key.
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				mStrings.put(key, json.getString(key));
			}
		} catch (IOException e) {
			CJOGLog.e(TAG, "loadStrings() IOException : " + e.getMessage());
		} catch (JSONException e) {
			CJOGLog.e(TAG, "loadStrings() JSONException : " + e.getMessage());
		} finally {
			try {
				// The stream is closed on every path; a failure to close is not reported.
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
