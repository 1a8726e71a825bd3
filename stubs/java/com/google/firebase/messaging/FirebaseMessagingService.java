package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging), which
 * no registry here serves. A service whose onMessageReceived(RemoteMessage) the host calls for each
 * push.
 */
public class FirebaseMessagingService extends Service {

	/**
	 * Called by the host when a push message arrives.
	 */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
