/*
 * Tests the home page's header in one pass over MainActivity. The test first waits for the app's
 * own cart count broadcast, then finishes home's page load. It taps the search field through real
 * touch dispatch, and clicks cart, logo and QR scan, checking the dialog, sub page, javascript
 * call or started activity each gives. It then sends CartCount commands through home's web view
 * client to check the badge text and visibility, and calls the SwipeRefreshLayout's listener to
 * check that pull to refresh reloads the page once.
 */
package com.lansato.oshopping.view.header.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.baseframeworks.activity.BarcodeScanActivity;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The home page's header (search, cart, logo, QR scan, cart badge) and pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeHeaderItemTest {

	@Test
	public void homeHeaderButtonsBadgeAndPullToRefresh() throws Exception {
		AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start's own cart count answer must be in before the page sends its count.
		AppTestSupport.waitFor(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "global.event.ACTION_CART_COUNT".equals(i.getAction())));
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		BaseFragment home = pager.getFragment(0);
		WebView webView = home.getWebView();
		// The header belongs to the home fragment's view, not to the activity, so it is looked up
		// there.
		View header = home.getView().findViewById(R.id.layout_header);

		// Once home has finished and the splash is gone, a finger tap on the search field opens
		// the search screen.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		View field = header.findViewById(R.id.et_search);
		int[] at = new int[2];
		// The field's window coordinates are needed because the touch is dispatched to the decor
		// view, not to the field.
		field.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one time and point at the field's centre, so the decor view routes
			// them through normal hit testing as a tap.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f, 0));
		}
		AppTestSupport.idleFor(100);
		// The search screen is a DialogFragment found by its "search_dialog" tag.
		DialogFragment search = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("search_dialog");
		assertNotNull(search);
		search.dismiss();

		header.findViewById(R.id.ib_cart).performClick();
		AppTestSupport.idleFor(100);
		// The cart button opens a SubFragment on pager page 1 loading the url for 1005.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getFragment(1) instanceof SubFragment);
		assertEquals(URLManager.getWebUrl(activity, 1005), shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());
		// Back returns to home before the logo check, so the logo acts on home's web view.
		activity.onBackPressed();
		AppTestSupport.idleFor(100);

		// The page went elsewhere; the logo asks the loaded page to go to its main page.
		webView.loadUrl(URLManager.getWebUrl(activity, 1012));
		header.findViewById(R.id.iv_title_logo).performClick();
		// The logo does not reload; it sends javascript:goMainPage(); to the page loaded in home's
		// web view.
		assertEquals("javascript:goMainPage();", shadowOf(webView).getLastLoadedUrl());

		header.findViewById(R.id.ib_qr_scan).performClick();
		// QR scan starts BarcodeScanActivity directly, not for result.
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());

		// The page reports the cart count; the broadcast reaches the root page.
		TextView badge = header.findViewById(R.id.tv_cart_count);
		assertTrue(client.shouldOverrideUrlLoading(webView, "CJOGApp://CartCount?count=120"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Counts above 99 are capped: 120 shows as "99+".
		assertEquals("99+", badge.getText().toString());
		client.shouldOverrideUrlLoading(webView, "CJOGApp://CartCount?count=7");
		assertEquals("7", badge.getText().toString());
		client.shouldOverrideUrlLoading(webView, "CJOGApp://CartCount?count=0");
		// A count of 0 hides the badge; the test only checks it is no longer VISIBLE.
		assertNotEquals(View.VISIBLE, badge.getVisibility());

		SwipeRefreshLayout refresh = home.getView().findViewById(R.id.swiperefresh);
		// SwipeRefreshLayout has no public getter for its listener, so the private mListener field
		// is read by reflection.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Reload count before the refresh, so exactly one added reload can be checked.
		int reloads = shadowOf(webView).getReloadInvocations();
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
	}
}
