/*
 * Turns incoming FCM data messages into notifications, a full-screen image popup and a launcher
 * badge update. The RemoteMessage callback copies the data map into a Bundle. Messages without a
 * PushType get a generic notification that opens MainActivity; all others go to the Bundle
 * overload. That overload checks the receive-notification preference and the version gate in
 * isCheckVersion, then dispatches on PushType "1" to "4". The typed builders share
 * getNotificationManager, whose Android O channel id is the package name (the same id the builders
 * pass), and they share notification id 10002, so a newer typed push replaces the one already
 * shown.
 */
package com.lansato.oshopping;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lansato.R;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.activity.push.PushDummyActivity;
import com.lansato.oshopping.activity.push.PushPopupImageActivity;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.util.SystemUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from FCM.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Every data entry is copied as a string, so later lookups by key ("PushType", "Title",
		// "Badge" and so on) read exactly what the sender put in the payload.
		Bundle bundle = new Bundle();

		for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
		{
			bundle.putString(entry.getKey(), entry.getValue());
		}

		// PushType이 없는 메시지는 기본 알림으로 표시
		if (bundle.getString("PushType") == null)
		{
			Context context = getApplicationContext();
			// The whole Bundle travels to MainActivity under the "push" extra, so that activity
			// receives the raw payload rather than parsed fields.
			final Intent intent = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW).putExtra("push", bundle);
			String title = bundle.getString("title");
			String message = bundle.getString("body");
			// A missing title becomes an empty string, and a missing body falls back to the app
			// name. The channel id passed here must match the one getNotificationManager
			// registers.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName()).setSmallIcon(R.drawable.ic_notification)
					.setDefaults(NotificationCompat.DEFAULT_VIBRATE).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentTitle(title == null ? "" : title).setContentText(message == null ? getString(R.string.app_name) : message)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			// The fixed id 123 means each untyped push replaces the previous untyped one. It never
			// collides with the 10002 used by typed pushes.
			getNotificationManager().notify(123/* notification id*/, builder.build());
		}
		else
		{
			onMessageReceived(remoteMessage.getFrom(), bundle);
		}
	}

	/**
	 * Callers get the manager only after the channel exists on Android O and later; posting to an
	 * unregistered channel there would not show the notification.
	 */
	public NotificationManager getNotificationManager()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// The channel id is the package name, which every Builder in this class also uses as
			// its channel id. Registering it again on each call with the same id is allowed.
			NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getString(R.string.app_name), importance);

			notificationChannel.setDescription(getString(R.string.app_name) + " Notifications");
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationChannel.canShowBadge();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) notificationChannel.setLightColor(getResources().getColor(R.color.key_color_variation, null));
			else notificationChannel.setLightColor(getResources().getColor(R.color.key_color_variation));

			// The null check only guards channel creation. The manager, possibly null, is still
			// returned, and the typed senders call notify on it directly.
			if (notificationManager != null)
			{
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		return notificationManager;
	}

	/**
	 * Builds and shows a notification from an FCM notification payload.
	 *
	 * @param remoteNotification remoteNotification Object representing the notification component of received from FCM.
	 * @param remoteData         remoteData Object representing the data component of received from FCM.
	 */
	private void sendNotification(final RemoteMessage.Notification remoteNotification, final Map<String, String> remoteData)
	{
		// Builds a notification from an FCM notification payload plus optional "picture_url" data,
		// opening MainActivity with CLEAR_TOP through a one-shot PendingIntent.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
						.setContentTitle(remoteNotification.getTitle())												// Notification 타이틀
						.setContentText(remoteNotification.getBody())												// Notification 본문
						.setAutoCancel(true)																				// 터치하면 사라지게 설정
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))							// 소리 설정
						.setContentIntent(pendingIntent)																	// 클릭시 pendingIntent 실행
						.setContentInfo(remoteNotification.getTitle())
						.setLargeIcon(icon)
						.setColor(Color.BLUE)
						.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
						.setSmallIcon(R.drawable.ic_notification);

		try
		{
			String picture_url = remoteData.get("picture_url");

			// Both null and empty URLs skip the picture, leaving a plain notification.
			if ((picture_url != null) && (!"".equals(picture_url)))
			{
				URL url = new URL(picture_url);
				// The image is fetched and decoded synchronously, so the caller waits for the
				// network. Only an IOException is caught, and it leaves the notification without
				// the big picture.
				Bitmap bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				builder.setStyle(
						new NotificationCompat.BigPictureStyle()
								.bigPicture(bigPicture)
								.setSummaryText(remoteNotification.getBody()));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		builder.setLights(Color.YELLOW, 1000, 300);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = builder.build();

		// Id 0 keeps these notifications apart from the 123 and 10002 used elsewhere.
		notificationManager.notify(0 /* ID of notification */, notification);
	}

	/**
	 * The gates run in order: user opt-out, then version check, then parsing. A rejected message
	 * therefore never updates the stored badge count.
	 */
	public void onMessageReceived(String from, Bundle data)
	{
		// 설정에서 푸시수신을 거부하면 아래 처리 로직을 수행하지 않음
		if (!MallSharedPreference.getReceiveNotification(this))
		{
			return;
		}

		// A missing AppVersion becomes "", which isCheckVersion rejects, so typed pushes without a
		// version are dropped silently.
		String push_app_ver = data.getString("AppVersion", "");
		// 푸시의 앱 version이 단말기의 앱 version보다 높을 경우, 푸시를 수신하지 않고 return
		if (!isCheckVersion(this , push_app_ver.trim())) return;

		// PushType and PID are trimmed; a missing PID becomes empty.
		String push_type = data.getString("PushType").trim();
		// PushType cannot be null here, because the caller only routes messages that carry one.
		String pid = data.getString("PID", "").trim();
		String targetUrl = data.getString("TargetUrl");
		String badge = null;
		// The badge count is saved before the type dispatch. An unknown PushType still updates the
		// stored count, but shows nothing and skips setupBadge.
		if (data.containsKey("Badge"))
		{
			badge = data.getString("Badge");
			MallSharedPreference.setNotiCount(this, badge); // 푸시알림개수 저장
		}

		String title = "";
		String message = "";
		String imageURL = "";

		if ("1".equals(push_type))
		{
			// 텍스트 푸시
			this.sendNotification(pid, data.getString("Title"), data.getString("Message"), targetUrl, badge);
		}
		else if ("2".equals(push_type))
		{
			// 이미지 푸시
			title = data.getString("Title");
			message = data.getString("Message");
			imageURL = data.getString("ImageUrl");

			// Type 2 falls back to the plain text notification when ImageUrl is empty or when the
			// download or decode returns null.
			boolean isImage = !TextUtils.isEmpty(imageURL);

			if (isImage)
			{
				Bitmap bitmap = this.getBitmapFromURL(imageURL);

				if (bitmap != null)
				{
					this.sendNotificationBigPictureStyle(pid, title, message, targetUrl, bitmap, badge);
				}
				else
				{
					this.sendNotification(pid, title, message, targetUrl, badge);
				}
			}
			else
			{
				this.sendNotification(pid, title, message, targetUrl, badge);
			}

		}
		else if ("3".equals(push_type))
		{
			// 웹뷰 푸시
			this.sendPopupWebview(pid, data.getString("Title"), data.getString("Message"), targetUrl, badge);

		}
		else if ("4".equals(push_type))
		{
			// 이미지 팝업 푸시
			this.sendPopupImage(pid, data.getString("ImageUrl"), targetUrl, badge);
		}
	}

	/**
	 * Returns true only when both versions have exactly three dot-separated integer parts and the
	 * current version is greater than or equal to the push version. Example: current 1.0.17 and
	 * push 1.0.7 give equal first and second parts, then 17 >= 7, so true. Current 1.0.17 and push
	 * 1.1.0 give 0 < 1 in the second part, so false.
	 */
	private boolean isCheckVersion(Context context, String appVersion)
	{
		// 푸시메시지의 App Version이 현재 App Version보다 같거나 작은 단말에게만 노출. (ex: 1.0.17 >= 1.0.7)

		if (TextUtils.isEmpty(appVersion))
		{
			return false;
		}

		appVersion = appVersion.trim();

		// 현재 버전의 자리수 체크.. 3자리가 아닐 경우 푸시를 받지 않음.
		String currentVersion = SystemUtil.getAppVersion(context);

		// split takes a regex, so the dot is escaped. Unescaped, the dot would match every
		// character and produce no usable parts.
		String[] arrayCurrentVersion = currentVersion.split("\\.");
		String[] arrayAppVersion = appVersion.split("\\.");

		if( (arrayCurrentVersion.length == 3) && (arrayAppVersion.length == 3) )
		{
			try
			{
				// App version이 같을 경우 true, return
				if( (Integer.parseInt(arrayCurrentVersion[0]) == Integer.parseInt(arrayAppVersion[0]))
						&& (Integer.parseInt(arrayCurrentVersion[1]) == Integer.parseInt(arrayAppVersion[1]))
						&& (Integer.parseInt(arrayCurrentVersion[2]) == Integer.parseInt(arrayAppVersion[2])) )
				{
					return true;
				}

				// [첫번째자리] 현재버전이 더 작으면 false, 현재버전이 더 크면 true, return
				if(Integer.parseInt(arrayCurrentVersion[0]) < Integer.parseInt(arrayAppVersion[0]))
				{
					return false;
				}
				else if(Integer.parseInt(arrayCurrentVersion[0]) > Integer.parseInt(arrayAppVersion[0]))
				{
					return true;
				}

				// [두번째자리] 현재버전이 더 작으면 false, 현재버전이 더 크면 true, return
				if(Integer.parseInt(arrayCurrentVersion[1]) < Integer.parseInt(arrayAppVersion[1]))
				{
					return false;
				}
				else if(Integer.parseInt(arrayCurrentVersion[1]) > Integer.parseInt(arrayAppVersion[1]))
				{
					return true;
				}

				// [세번째자리] 체크...
				if(Integer.parseInt(arrayCurrentVersion[2]) >= Integer.parseInt(arrayAppVersion[2]))
				{
					// Reached only when the first two parts are equal, so the third part alone
					// decides the result.
					return true;
				}

			}
			catch(NumberFormatException e)
			{
				// A non-numeric part, for example "1.0.a", rejects the push instead of throwing.
				return false;
			}

		}
		else
		{
			return false;
		}

		return false;
	}

	/**
	 * Shows a text notification for type 1 (and as the type 2 fallback). Tapping it opens
	 * PushDummyActivity with the pid, the target URL and type 1.
	 */
	private void sendNotification(String pid, String title, String message, String targetUrl, String badge)
	{
		NotificationManager notificationManager = getNotificationManager();

		Intent detailIntent = new Intent(this, PushDummyActivity.class);
		// The pid extra is left out when pid is empty, so the receiver sees no key rather than "".
		if (pid != null && pid.length() > 0)
		{
			detailIntent.putExtra("extra_push_pid", pid);
		}
		detailIntent.putExtra("extra_push_type", 1);
		detailIntent.putExtra("extra_push_target_url", targetUrl);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse one PendingIntent and
		// overwrite its extras, so tapping an older notification would carry the newest pid and
		// URL.
		PendingIntent pending = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName())
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(message);

		mBuilder.setContentIntent(pending);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mBuilder.setColor(getResources().getColor(R.color.key_color_variation, null));
		else mBuilder.setColor(getResources().getColor(R.color.key_color_variation));

		// Sharing id 10002 with the other typed senders means only the latest typed push stays
		// visible.
		notificationManager.notify(10002, mBuilder.build());

		setupBadge(badge);
	}

	/**
	 * Downloads and decodes an image on the calling thread. It returns null on any exception,
	 * including a malformed URL, a network failure or decode errors.
	 */
	public Bitmap getBitmapFromURL(String sUrl)
	{
		try
		{
			URL url = new URL(sUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();

			CJOGLog.d("DENSITY : " + connection.getContentLength());

			// For bodies over 1,000,000 bytes, an inSampleSize of 2 halves each dimension, so a
			// 2000x2000 image decodes to 1000x1000, a quarter of the pixels. An unknown length
			// reports -1 and is not subsampled.
			if (connection.getContentLength() > 1000000)
			{
				opt.inSampleSize = 2;
			}
			// decodeStream itself returns null for data it cannot decode, and the callers treat
			// that the same as a failed download.
			Bitmap bm = BitmapFactory.decodeStream(input, null, opt);
			input.close();
			connection.disconnect();
			return bm;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// 이미지 전체화면처리
	private void sendNotificationBigPictureStyle(String pid, String title, String message, String targetUrl, Bitmap bitmap, String badge)
	{
		NotificationManager notificationManager = getNotificationManager();

		Intent detailIntent = new Intent(this, PushDummyActivity.class);
		if (pid != null && pid.length() > 0)
		{
			detailIntent.putExtra("extra_push_pid", pid);
		}
		detailIntent.putExtra("extra_push_type", 1);
		detailIntent.putExtra("extra_push_target_url", targetUrl);
		detailIntent.putExtra("extra_push_pid", pid);
		PendingIntent pending = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName())
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(message);

		mBuilder.setContentIntent(pending);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			mBuilder.setColor(getResources().getColor(R.color.key_color_variation, null));
		else
			mBuilder.setColor(getResources().getColor(R.color.key_color_variation));

		// BigPictureStyle shows the image when the notification is expanded. Its summary repeats
		// the message so the text stays visible beside the picture.
		NotificationCompat.BigPictureStyle bs = new NotificationCompat.BigPictureStyle();
		bs.setBigContentTitle(title);
		bs.setSummaryText(message);
		bs.bigPicture(bitmap);
		mBuilder.setStyle(bs);

		notificationManager.notify(10002, mBuilder.build());

		setupBadge(badge);
	}

	// 웹뷰 전체화면처리
	private void sendPopupWebview(String pid, String title, String message, String targetUrl, String badge)
	{
		// Type 3 posts a notification like the text one, but marks the intent with push type 2 so
		// PushDummyActivity can handle it differently.
		NotificationManager notificationManager = getNotificationManager();

		Intent detailIntent = new Intent(this, PushDummyActivity.class);
		if (pid != null && pid.length() > 0)
		{
			detailIntent.putExtra("extra_push_pid", pid);
		}
		detailIntent.putExtra("extra_push_type", 2);
		detailIntent.putExtra("extra_push_target_url", targetUrl);
		PendingIntent pending = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getPackageName())
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(message);

		mBuilder.setContentIntent(pending);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mBuilder.setColor(getResources().getColor(R.color.key_color_variation, null));
		else mBuilder.setColor(getResources().getColor(R.color.key_color_variation));

		notificationManager.notify(10002, mBuilder.build());

		setupBadge(badge);
	}

	// 이미지 전체화면처리
	private void sendPopupImage(final String pid, final String imageURL, final String targetUrl, final String badge)
	{
		// Type 4 shows no notification. It opens PushPopupImageActivity directly once the image is
		// available.
		final Intent detailIntent = new Intent(this, PushPopupImageActivity.class);
		if (pid != null && pid.length() > 0)
		{
			detailIntent.putExtra("extra_push_pid", pid);
		}
		detailIntent.putExtra("extra_push_type", 1);
		detailIntent.putExtra("extra_push_target_url", targetUrl);

		// When the download fails, nothing is shown and the badge broadcast is skipped. The count
		// saved earlier in preferences remains.
		Bitmap bitmap = getBitmapFromURL(imageURL);
		if ( bitmap != null )
		{
			String filesDirPath = getFilesDir().getAbsolutePath();
			// A single fixed file name means each image push overwrites the previous image. The
			// delete clears any old copy first.
			File imgFile = new File(filesDirPath + "/imagepush.jpg");
			if (imgFile.exists()) imgFile.delete();

			try
			{
				FileOutputStream fos = new FileOutputStream(imgFile);
				// JPEG quality 100 keeps the saved copy as close as JPEG allows to the downloaded
				// bitmap.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// On a write failure, the method returns before starting the activity, so the
				// popup never opens with a path to a missing or partial file.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			// The activity receives the local file path, not the remote URL, despite the extra's
			// name.
			detailIntent.putExtra("extra_push_image_url", imgFile.getPath());
			// NEW_TASK is required because startActivity is called from a service context, which
			// has no activity task to join.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(detailIntent);

			setupBadge(badge);
		}
	}

	/**
	 * Parses the badge text into a count, stores it through GlobalApplication, and broadcasts it
	 * to launchers that listen for the badge update action.
	 */
	private void setupBadge(final String badge)
	{
		int notificationCount = 0;
		try
		{
			// A null badge or non-numeric text such as "abc" results in a count of 0.
			if (badge != null) notificationCount = Integer.parseInt(badge);
		}
		catch (NumberFormatException e)
		{
			notificationCount = 0;
		}

		GlobalApplication.setApplicationBadgeCount(notificationCount);

		// 런처에 배지 개수 갱신을 알리는 브로드캐스트
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count_package_name", getPackageName());
		// The package and launcher activity class tell the receiving launcher which icon the count
		// belongs to.
		badgeIntent.putExtra("badge_count_class_name", MainActivity.class.getName());
		badgeIntent.putExtra("badge_count", notificationCount);
		sendBroadcast(badgeIntent);
	}
}
