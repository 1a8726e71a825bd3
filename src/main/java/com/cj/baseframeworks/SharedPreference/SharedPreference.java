/*
 * Static wrapper around one private preferences file, "default_pref", with a process-wide map in
 * front of it. Each setter puts the value in the map first and then commits it to the file; each
 * getter answers from the map when the key is there and otherwise reads the file, without adding
 * the result to the map. With a null context, setters update only the map, and getters fall back
 * to the map or the default.
 */
package com.cj.baseframeworks.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SharedPreference {

    /**
     * Keyed by preference name alone, so each key must always be used with one type: a key set
     * through setIntValue and read through getBooleanValue fails its cast with ClassCastException.
     */
    static HashMap<String, Object> mPreferenceCache = new HashMap<String, Object>();

    private static SharedPreferences getPreference(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            // Goes through the application context, so the same file opens whatever Context the
            // caller passes.
            sp = context.getApplicationContext().getSharedPreferences("default_pref", Context.MODE_PRIVATE);
        }

        return sp;
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        mPreferenceCache.put(key, value);
        SharedPreferences sp = getPreference(context);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, value);
            // commit() writes synchronously, so the file is up to date when the setter returns.
            edit.commit();
        }
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultvalue) {
        if (mPreferenceCache.containsKey(key)) {
            return (Boolean) mPreferenceCache.get(key);
        }

        SharedPreferences sp = getPreference(context);

        if (sp != null) {
            return sp.getBoolean(key, defaultvalue);

        }
        return defaultvalue;
    }

    public static void setIntValue(Context context, String key, int value) {
        mPreferenceCache.put(key, value);

        SharedPreferences sp = getPreference(context);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static int getIntValue(Context context, String key, int defaultvalue) {
        if (mPreferenceCache.containsKey(key)) {
            return (Integer) mPreferenceCache.get(key);
        }

        SharedPreferences sp = getPreference(context);

        if (sp != null) {
            return sp.getInt(key, defaultvalue);
        }
        return defaultvalue;
    }

    public static void setStringValue(Context context, String key, String value) {
        mPreferenceCache.put(key, value);
        SharedPreferences sp = getPreference(context);

        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    public static String getStringValue(Context context, String key, String defaultvalue) {
        // A key cached with null, via setStringValue(key, null), returns null here and not the
        // default.
        if (mPreferenceCache.containsKey(key)) {
            return (String) mPreferenceCache.get(key);
        }

        String tempDefaultValue = null;

        SharedPreferences sp = getPreference(context);

        if (sp != null) {
            tempDefaultValue = sp.getString(key, defaultvalue);
        }

        if (tempDefaultValue == null) {
            tempDefaultValue = defaultvalue;
        }

        return tempDefaultValue;
    }

    public static void setLongValue(Context context, String key, long value) {
        mPreferenceCache.put(key, value);
        SharedPreferences sp = getPreference(context);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();

            edit.putLong(key, value);
            edit.commit();
        }
    }

    /**
     * Returns a boxed Long, whether it comes from the cache or the file.
     */
    public static Long getLongValue(Context context, String key, long defaultValue) {
        if (mPreferenceCache.containsKey(key)) {
            return (Long) mPreferenceCache.get(key);
        }

        SharedPreferences sp = getPreference(context);
        if (sp != null) {
            return sp.getLong(key, defaultValue);
        }
        return defaultValue;
    }
}
