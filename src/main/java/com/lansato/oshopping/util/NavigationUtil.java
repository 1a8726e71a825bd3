/*
 * Builds intents that bring MainActivity forward, carrying the pid and either a web view URL or a
 * push type and target URL as extras. Both methods add the same flags, so an existing MainActivity
 * in the task receives the intent through onNewIntent, with the activities above it cleared.
 */
package com.lansato.oshopping.util;

import android.content.Context;
import android.content.Intent;

public class NavigationUtil {

    public static void moveToCJWOWMainWebViewActivity(Context context, String pid, String url) {

        Intent intent = new Intent(context,
                com.lansato.oshopping.activity.MainActivity.class);

        if (url != null) {
            intent.putExtra("extra_webview_url", url);
        }

        if (pid != null) {
            intent.putExtra("extra_push_pid", pid);
        }

        // NEW_TASK lets this start from a non-activity context, such as the application context
        // that PushDummyActivity passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void moveToCJWOWWebViewActivity(Context context, int push_type, String pid, String target_url) {
        Intent intent = new Intent(context,
                com.lansato.oshopping.activity.MainActivity.class);
        intent.putExtra("extra_push_type", push_type);
        if (pid != null) {
            intent.putExtra("extra_push_pid", pid);
        }
        // Unlike pid, the target URL is added even when it is null.
        intent.putExtra("extra_push_target_url", target_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
