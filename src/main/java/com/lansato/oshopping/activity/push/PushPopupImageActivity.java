/*
 * Shows a push image as a popup that can appear over the lock screen and turn the screen on, with
 * a short vibration and the default notification sound. onCreate copies the push extras into
 * fields before initLayout, setVib and setSound run. Tapping the image later reads those fields to
 * open the target through NavigationUtil, while tapping the close area just finishes.
 */
package com.lansato.oshopping.activity.push;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansato.R;
import com.lansato.oshopping.util.NavigationUtil;
import com.android.volley.toolbox.ImageLoader;
import com.cj.baseframeworks.network.VolleySingleton;

public class PushPopupImageActivity extends Activity {

    private ImageView mNivImage;
    private FrameLayout mLayoutClose;

    private ImageLoader mImageLoader;
    private int mPushType = 0;
    private String mImageUrl;
    private String mTargetUrl;
    private String mPid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_image);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mImageLoader = VolleySingleton.getInstance(this).getImageLoader();

        mPushType = getIntent().getIntExtra("extra_push_type", 0);
        mImageUrl = getIntent().getStringExtra("extra_push_image_url");
        mTargetUrl = getIntent().getStringExtra("extra_push_target_url");
        mPid = getIntent().getStringExtra("extra_push_pid");

        initLayout();
        setVib();
        setSound();
    }

    private void initLayout() {

        mNivImage = (ImageView) findViewById(R.id.niv_image);
        mLayoutClose = (FrameLayout) findViewById(R.id.layout_close);

		try{
	        // The image extra is decoded as a local file path, not fetched over the network; a
	        // missing or unreadable file yields a null bitmap and closes the popup.
	        Bitmap bitmap = BitmapFactory.decodeFile(mImageUrl);
			// finish() only schedules closing, so execution continues and the click listeners
			// below are still set.
			if (bitmap == null) finish();
			mNivImage.setImageBitmap(bitmap);
		} catch(Exception e) {
			e.printStackTrace();
			finish();
		}

        mNivImage.setOnClickListener(mButtonClickListener);
        mLayoutClose.setOnClickListener(mButtonClickListener);
    }

    private void setVib() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates once for 500 milliseconds.
        vibrator.vibrate(500);
    }

    private void setSound() {
        // Looks up the default notification sound; if no ringtone can be resolved for it, nothing
        // plays.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
                getApplicationContext(),
                RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(
                getApplicationContext(), uri);
        if (ringtone != null) ringtone.play();
    }

    private void moveToTargetUrl() {
        // Without a target URL the main web view opens instead, passing only the pid.
        if (TextUtils.isEmpty(mTargetUrl)) {
            NavigationUtil.moveToCJWOWMainWebViewActivity(this, mPid, null);
        } else {
            NavigationUtil.moveToCJWOWWebViewActivity(this, mPushType, mPid, mTargetUrl);
        }
    }
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.niv_image:
                    moveToTargetUrl();
                    break;
                case R.id.layout_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
