package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase's FirebaseRemoteConfigSettings (com.google.firebase:firebase-config), which
 * no registry here serves. The app builds it with no setting changed.
 */
public class FirebaseRemoteConfigSettings {

	private FirebaseRemoteConfigSettings() {
	}

	public static class Builder {

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
