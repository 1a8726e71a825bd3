package com.cj.baseframeworks.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cj.baseframeworks.manager.URLManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Main page detection: which links count as the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebUtilTest {

	@Test
	public void mainPageDetection() {
		Context context = RuntimeEnvironment.getApplication();
		String main = URLManager.getWebUrl(context, 1000);
		// The main url minus its last character, which must still count as main.
		String host = main.substring(0, main.length() - 1);

		assertTrue(WebUtil.isMainPage(context, main));
		assertTrue(WebUtil.isMainPage(context, host));
		// The query does not count.
		assertTrue(WebUtil.isMainPage(context, main + "?utm_source=push"));
		// A path of up to two letters (a store code) is still the main page.
		assertTrue(WebUtil.isMainPage(context, main + "th"));
		// Three letters is longer than a store code, so this is another page.
		assertFalse(WebUtil.isMainPage(context, main + "new"));
		// Any path under the url for 1001 counts as main.
		assertTrue(WebUtil.isMainPage(context, URLManager.getWebUrl(context, 1001) + "/sale"));
		assertFalse(WebUtil.isMainPage(context, URLManager.getWebUrl(context, 1012)));
		// A page on another host never counts.
		assertFalse(WebUtil.isMainPage(context, "https://www.example.org/"));
	}
}
