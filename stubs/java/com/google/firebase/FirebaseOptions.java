package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions (com.google.firebase:firebase-common), which no registry
 * here serves: the four values the app gives its Firebase app.
 */
public class FirebaseOptions {
	private final String mProjectId;
	private final String mGcmSenderId;
	private final String mApplicationId;
	private final String mApiKey;

	private FirebaseOptions(String projectId, String gcmSenderId, String applicationId, String apiKey) {
		mProjectId = projectId;
		mGcmSenderId = gcmSenderId;
		mApplicationId = applicationId;
		mApiKey = apiKey;
	}

	public static class Builder {
		private String mProjectId;
		private String mGcmSenderId;
		private String mApplicationId;
		private String mApiKey;

		public Builder setProjectId(String projectId) {
			mProjectId = projectId;
			return this;
		}

		public Builder setGcmSenderId(String gcmSenderId) {
			mGcmSenderId = gcmSenderId;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Builder setApiKey(String apiKey) {
			mApiKey = apiKey;
			return this;
		}

		/**
		 * Builds the options without checking any value, unlike Firebase, whose options throw
		 * IllegalStateException when the application id is empty or blank.
		 */
		public FirebaseOptions build() {
			return new FirebaseOptions(mProjectId, mGcmSenderId, mApplicationId, mApiKey);
		}
	}
}
