package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which no
 * registry here serves. A service whose onTokenRefresh() the host calls when the token changes.
 */
public class FirebaseInstanceIdService extends Service {

	/**
	 * Called by the host when the instance id token is updated.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
