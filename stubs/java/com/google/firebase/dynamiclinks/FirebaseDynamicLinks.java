package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase's FirebaseDynamicLinks (com.google.firebase:firebase-dynamic-links), which
 * no registry here serves. Reads the deep link a dynamic link carries in its "link" query parameter.
 */
public class FirebaseDynamicLinks {
	private static FirebaseDynamicLinks sInstance;

	private FirebaseDynamicLinks() {
	}

	public static synchronized FirebaseDynamicLinks getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseDynamicLinks();
		}
		return sInstance;
	}

	/**
	 * A task that succeeds with the link data of the intent's dynamic link, or with null when the
	 * intent's data holds no "link" parameter (or the intent has no data).
	 */
	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
		Uri data = intent.getData();
		String link = data == null ? null : data.getQueryParameter("link");
		if (link == null) {
			return Tasks.forResult(null);
		}
		return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
	}
}
