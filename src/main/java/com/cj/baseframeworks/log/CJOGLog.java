/*
 * Static logging helpers wrapping android.util.Log at info, debug and error level. Each call
 * writes only while the public _DEBUG_MODE flag is true, so with its default false every call does
 * nothing.
 */
package com.cj.baseframeworks.log;

import android.util.Log;

/**
 * CJ 전용 Log system (안드로이드 로그 Wrapper)
 */
public class CJOGLog {
    // Debug Mode
    public static boolean _DEBUG_MODE = false;

    // Debug Tag
    private static final String TAG = "CJOG";

    /**
     * Overloads that take a tag log under the caller's tag, while the single-argument forms use
     * the fixed "CJOG" tag.
     */
    public static void i(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (_DEBUG_MODE) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (_DEBUG_MODE) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (_DEBUG_MODE) {
            Log.e(TAG, msg);
        }
    }
}
