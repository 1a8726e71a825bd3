package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which no registry
 * here serves. One instance per app; its token is made on first request and kept until the
 * instance id is deleted.
 */
public class FirebaseInstanceId {
	private static final Map<FirebaseApp, FirebaseInstanceId> sInstances = new HashMap<>();

	private String mToken;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance(FirebaseApp app) {
		synchronized (sInstances) {
			FirebaseInstanceId instanceId = sInstances.get(app);
			if (instanceId == null) {
				instanceId = new FirebaseInstanceId();
				sInstances.put(app, instanceId);
			}
			return instanceId;
		}
	}

	/**
	 * The token of this app instance, made once and kept. Callers run it off the main thread.
	 */
	public synchronized String getToken() {
		// FirebaseInstanceId may give null before its token exists; this never does.
		if (mToken == null) {
			mToken = UUID.randomUUID().toString().replace("-", "");
		}
		return mToken;
	}

	/**
	 * Drops the instance id and its token: the next getToken() makes a new one.
	 */
	public synchronized void deleteInstanceId() throws IOException {
		mToken = null;
	}
}
