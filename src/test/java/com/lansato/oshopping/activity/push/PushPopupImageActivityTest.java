/*
 * Drives a type 4 push from arrival to close. A push data map goes straight into the messaging
 * service's onMessageReceived, and the intent that service starts is handed to a built
 * PushPopupImageActivity. The test then checks three things: the picture the popup shows, the
 * MainActivity intent a tap on it starts, and the close button finishing the popup. The test
 * server serves both the target page and the image, so the popup has bytes to decode.
 */
package com.lansato.oshopping.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.MyFirebaseMessagingService;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The image popup a type 4 push opens: it shows the downloaded picture, a tap opens the
 * push's page in MainActivity, close leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushPopupImageActivityTest {

	@Test
	public void imagePushPopupShowsPictureOpensTargetAndCloses() throws Exception {
		// The shared test server; its url() builds addresses on it that the app can load.
		ShopServer server = AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		String target = server.url("/event/image-sale.html");
		Map<String, String> data = new HashMap<>();
		data.put("PushType", "4");
		data.put("AppVersion", "1.0.0");
		data.put("PID", "P15");
		data.put("TargetUrl", target);
		data.put("ImageUrl", server.url("/img/popup-banner.png"));
		// The service is only created, never bound; calling onMessageReceived directly stands in
		// for a delivery from Firebase.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("sender", data, null));
		// The service's started activity is read from the application's record of started intents,
		// since the service has no activity of its own.
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopupImageActivity.class.getName(), shown.getComponent().getClassName());

		// The phone's default notification sound, which the popup plays.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION,
				Uri.parse("content://media/internal/audio/media/1"));
		// Every media source gets a 500 ms duration and no preparation delay, so the popup's sound
		// can be prepared under ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Ringtone and media info must be in place before setup, because setup runs the popup's
		// whole start lifecycle.
		PushPopupImageActivity popup = Robolectric.buildActivity(PushPopupImageActivity.class, shown).setup().get();
		ImageView image = popup.findViewById(R.id.niv_image);
		// NATIVE graphics mode gives the decoded bitmap real dimensions, so 64 by 64 proves the
		// served picture was loaded.
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(64, picture.getWidth());
		assertEquals(64, picture.getHeight());

		image.performClick();
		Intent opened = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(target, opened.getStringExtra("extra_push_target_url"));
		// The popup hands MainActivity push type 1 even though the push arrived as type 4.
		assertEquals(1, opened.getIntExtra("extra_push_type", 0));
		assertEquals("P15", opened.getStringExtra("extra_push_pid"));
		// The tap alone does not finish the popup; only layout_close does.
		assertFalse(popup.isFinishing());

		popup.findViewById(R.id.layout_close).performClick();
		assertTrue(popup.isFinishing());
	}
}
