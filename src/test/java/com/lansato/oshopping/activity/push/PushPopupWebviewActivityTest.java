/*
 * Two tests of PushPopupWebviewActivity. The first follows a type 2 push through these steps.
 * MainActivity, built with push extras, starts the popup for result with request code 5000. The
 * popup's web view client keeps the page's own start url in the popup. Any other link finishes the
 * popup with RESULT_OK and the link as its result. Fed back, that result makes MainActivity show
 * the link in a SubFragment on pager page 1. The second test checks three things: the prev button
 * shows only while the web view can go back, pressing it steps back without leaving, and back
 * press or close finishes the popup.
 */
package com.lansato.oshopping.activity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.lansato.oshopping.view.webview.GlobalWebViewClient;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The web popup a type 2 push opens over MainActivity; a link in it comes back to
 * MainActivity as a sub page; back and close leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPopupWebviewActivityTest {

	@Test
	public void popupLinkOpensSubPageInMainActivity() throws Exception {
		ShopServer server = AppTestSupport.server();
		String target = server.url("/event/popup.html");
		// What PushDummyActivity hands MainActivity for a web popup push.
		Intent push = new Intent().putExtra("extra_push_type", 2).putExtra("extra_push_pid", "P7")
				.putExtra("extra_push_target_url", target);
		// MainActivity reads the push extras during setup and starts the popup there, so the
		// started intent is already recorded when setup returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PushPopupWebviewActivity.class.getName(), started.intent.getComponent().getClassName());
		// The result is later fed back through this same intent, so it reaches the request
		// MainActivity opened with code 5000.
		assertEquals(5000, started.requestCode);

		PushPopupWebviewActivity popup = Robolectric.buildActivity(PushPopupWebviewActivity.class, started.intent).setup().get();
		GlobalWebView web = popup.findViewById(R.id.wv_body);
		assertEquals(target, shadowOf(web).getLastLoadedUrl());
		// The client is taken from the GlobalWebView itself, so the test drives the same instance
		// the popup installed.
		GlobalWebViewClient client = web.getCJWOWWebViewClient();
		// The page's own redirect while it starts stays in the popup.
		client.onPageStarted(web, target, null);
		// Once onPageStarted has seen the target, the same url returns false and the web view
		// follows it inside the popup, which stays open.
		assertFalse(client.shouldOverrideUrlLoading(web, target));
		assertFalse(popup.isFinishing());

		String link = server.url("/product/view/id/12.html");
		// Any other link returns true: the client keeps the web view from loading it, finishes the
		// popup, and puts the link under "url" in the result.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		Intent result = shadowOf(popup).getResultIntent();
		assertEquals(link, result.getStringExtra("url"));

		// receiveResult replays onActivityResult on MainActivity with the request code recorded
		// for started.intent.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		// 500 ms of main looper time lets MainActivity switch pages and start the sub page's load
		// before the checks.
		AppTestSupport.idleFor(500);
		BaseFragmentViewPager pager = main.findViewById(R.id.container);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getFragment(1) instanceof SubFragment);
		assertEquals(link, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInPageThenLeavesAndCloseLeaves() throws Exception {
		String target = AppTestSupport.server().url("/event/popup.html");
		// Only the target url is given; no push type or pid is needed for the popup to show its
		// page.
		Intent intent = new Intent().putExtra("extra_push_target_url", target);
		PushPopupWebviewActivity popup = Robolectric.buildActivity(PushPopupWebviewActivity.class, intent).setup().get();
		WebView web = popup.findViewById(R.id.wv_body);
		View prev = popup.findViewById(R.id.ib_prev);
		// The page moved on by itself (a redirect the popup let the web view follow).
		shadowOf(web).pushEntryToHistory(target);
		// Two history entries make canGoBack true, standing in for a redirect the page followed.
		shadowOf(web).pushEntryToHistory(AppTestSupport.server().url("/event/popup-2.html"));
		// The popup decides prev's visibility when a page finishes, so onPageFinished must run
		// after the history changes.
		shadowOf(web).getWebViewClient().onPageFinished(web, target);
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		// prev calls goBack once, which leaves the shadow history with a single entry.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(popup.isFinishing());
		shadowOf(web).getWebViewClient().onPageFinished(web, target);
		// With nothing left to go back to, the next onPageFinished hides prev again.
		assertEquals(View.GONE, prev.getVisibility());
		// Back press with no history left finishes the popup rather than going back.
		popup.onBackPressed();
		assertTrue(popup.isFinishing());

		// A fresh popup is built because the first one is already finishing.
		popup = Robolectric.buildActivity(PushPopupWebviewActivity.class, intent).setup().get();
		popup.findViewById(R.id.ib_close).performClick();
		assertTrue(popup.isFinishing());
	}
}
