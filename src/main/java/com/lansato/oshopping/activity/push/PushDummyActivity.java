/*
 * Relays a push notification tap into MainActivity and closes at once, so it never shows a screen
 * of its own. Both onCreate and onNewIntent read the same three extras and route through
 * NavigationUtil: an empty target URL or a push type of 0 opens the main web view, and anything
 * else opens the target page.
 */
package com.lansato.oshopping.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lansato.oshopping.util.NavigationUtil;

public class PushDummyActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int push_type = getIntent().getIntExtra("extra_push_type", 0);
        String target_url = getIntent().getStringExtra("extra_push_target_url");
        String pid = getIntent().getStringExtra("extra_push_pid");

        // A push type of 0 also covers an intent with no type extra, since 0 is the default read
        // above.
        if (TextUtils.isEmpty(target_url) || push_type == 0) {
            NavigationUtil.moveToCJWOWMainWebViewActivity(getApplicationContext(), pid, null);
            finish();
            return;
        }

        NavigationUtil.moveToCJWOWWebViewActivity(getApplicationContext(), push_type, pid, target_url);
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Repeats the onCreate routing for an intent delivered to an instance that is still alive.
        int push_type = intent.getIntExtra("extra_push_type", 0);
        String target_url = intent.getStringExtra("extra_push_target_url");
        String pid = intent.getStringExtra("extra_push_pid");

        if (TextUtils.isEmpty(target_url) || push_type == 0) {
            NavigationUtil.moveToCJWOWMainWebViewActivity(getApplicationContext(), pid, null);
            finish();
            return;
        }

        NavigationUtil.moveToCJWOWWebViewActivity(getApplicationContext(), push_type, pid, target_url);
        finish();
    }
}
