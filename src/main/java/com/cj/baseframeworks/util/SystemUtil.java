package com.cj.baseframeworks.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cj.baseframeworks.log.CJOGLog;

/**
 * Facts about the installed app and the device: app version, screen width, model name and
 * network state.
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * The manifest's versionName (three numbers, e.g. 1.0.7), which the version checks compare;
     * empty when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            // versionName is null when the manifest declares none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CJOGLog.e(TAG, "getAppVersion() NameNotFoundException : " + e.getMessage());
            return "";
        }
    }

    /**
     * Screen width in pixels.
     */
    public static int getDeviceWidth(Context context) {
        // The width follows the current orientation, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The device model name, as sent with the push token.
     */
    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, for example in airplane mode.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        CJOGLog.d(TAG, "isNetwork() : " + connected);
        return connected;
    }
}
