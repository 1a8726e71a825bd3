package com.lansato.oshopping;

import android.text.TextUtils;
import android.util.Log;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.NetworkManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private static final String TAG = "MyFirebaseIIDService";

	/**
	 * Called when the InstanceID token is updated; fetches the token of the "fcm" app
	 * and hands it to sendRegistrationToServer.
	 */
	@Override
	public void onTokenRefresh()
	{
		try
		{
			CJOGLog.d("Complete");

			// Get updated InstanceID token.
			FirebaseApp fcm = FirebaseApp.getInstance("fcm");
			// Reads the token of the Firebase app registered under the name "fcm", not the default
			// app; getInstance throws if that app was never initialized, which the catch below
			// absorbs.
			String token = FirebaseInstanceId.getInstance(fcm).getToken();

			sendRegistrationToServer(token);

			Log.d("Token:", "Complete token refresh");
		}
		catch (Exception e)
		{
			// Any failure, including a missing "fcm" app, is only logged, so the token is not
			// stored or sent on that refresh.
			CJOGLog.d(e.getLocalizedMessage());
		}
	}

	/**
	 * Stores the token in the preferences and sends it to the server.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token)
	{
		// 구글 Push Register ID전송
		CJOGLog.d(TAG, "token refreshed");

		// An empty or null token is skipped so it never overwrites the stored one or reaches the
		// server.
		if (!TextUtils.isEmpty(token))							// 값이 들어왔는지 체크
		{
			MallSharedPreference.setGCMToken(MyFirebaseInstanceIDService.this, token);	// Preference에 저장
			// The token is saved before netPushToken runs, so the network call can read it from
			// the preferences.
			NetworkManager.getInstance(MyFirebaseInstanceIDService.this).netPushToken();	// Network 전송
		}
	}
}
