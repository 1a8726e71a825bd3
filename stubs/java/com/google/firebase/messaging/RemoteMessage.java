package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging), which no registry
 * here serves: a push as delivered to FirebaseMessagingService, with its sender, its data map and an
 * optional notification part. The host (a test) builds one to deliver a push.
 */
public class RemoteMessage {
	private final String mFrom;
	private final Map<String, String> mData;
	private final Notification mNotification;

	/**
	 * @param notification the notification part, or null when the push carries data only.
	 */
	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		mFrom = from;
		mData = data;
		mNotification = notification;
	}

	public String getFrom() {
		return mFrom;
	}

	public Map<String, String> getData() {
		// Returns the map as passed, maybe null; RemoteMessage's own is never null.
		return mData;
	}

	public Notification getNotification() {
		return mNotification;
	}

	/**
	 * The notification part of a push: its title and body.
	 */
	public static class Notification {
		private final String mTitle;
		private final String mBody;

		public Notification(String title, String body) {
			mTitle = title;
			mBody = body;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getBody() {
			return mBody;
		}
	}
}
