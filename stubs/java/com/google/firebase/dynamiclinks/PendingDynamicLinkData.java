package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase's PendingDynamicLinkData (com.google.firebase:firebase-dynamic-links), which
 * no registry here serves: the deep link read from a dynamic link.
 */
public class PendingDynamicLinkData {
	private final Uri mLink;

	PendingDynamicLinkData(Uri link) {
		mLink = link;
	}

	public Uri getLink() {
		return mLink;
	}
}
