/*
 * Tests MainActivity's footer against the test server. start() builds the activity and waits until
 * category and guide search data are stored in MallSharedPreference, then both tests share its
 * activity and pager fields. The first test clicks each footer button and checks the pager page,
 * the url it loads or the dialog tag that opens. The second drags the home web view through scroll
 * offsets and checks the header's and footer's translationY. It then shows that, after an
 * EventPopupLayer command, scrolling back to the top leaves both hidden.
 */
package com.lansato.oshopping.view.footer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The footer's buttons in MainActivity. Header and footer follow the page's
 * scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class FooterViewTest {

	/**
	 * Set by start(); each test must call start() before using these fields.
	 */
	private MainActivity activity;
	private BaseFragmentViewPager pager;

	private void start() throws Exception {
		AppTestSupport.server();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category and search buttons are clicked later, so start() polls until both stored
		// values are non-empty.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0
				&& MallSharedPreference.getGuideSearchData(activity).length() > 0);
		pager = activity.findViewById(R.id.container);
	}

	@Test
	public void footerButtonsOpenTheirPagesAndDialogs() throws Exception {
		start();
		View footer = activity.findViewById(R.id.layout_footer);
		// Home's web view is captured once, since page 0 stays the home page throughout.
		WebView homeWebView = pager.getFragment(0).getWebView();
		((FooterView) footer).updateCartCount();

		footer.findViewById(R.id.rl_footer_wish).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(1, pager.getCurrentItem());
		// Wish opens a sub page on pager page 1 that loads the url URLManager gives for 1012.
		assertEquals(URLManager.getWebUrl(activity, 1012), shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());

		footer.findViewById(R.id.rl_footer_home).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(0, pager.getCurrentItem());
		// Home does not reload its page; it asks the loaded page to run goMainPage.
		assertEquals("javascript:goMainPage();", shadowOf(homeWebView).getLastLoadedUrl());

		footer.findViewById(R.id.rl_footer_myzone).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(1, pager.getCurrentItem());
		// My zone lands on pager page 1 again, now loading the url for 1007.
		assertEquals(URLManager.getWebUrl(activity, 1007), shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());

		footer.findViewById(R.id.rl_footer_category).performClick();
		AppTestSupport.idleFor(100);
		DialogFragment category = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("category_dialog");
		assertNotNull(category);
		// Dismissed so that the search button's dialog is the one looked up next.
		category.dismiss();

		footer.findViewById(R.id.rl_footer_search).performClick();
		AppTestSupport.idleFor(100);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("search_dialog"));
	}

	@Test
	public void headerAndFooterFollowTheScrollAndStayWhenFixed() throws Exception {
		start();
		WebView webView = pager.getFragment(0).getWebView();
		View header = pager.getFragment(0).getView().findViewById(R.id.layout_header);
		View footer = activity.findViewById(R.id.layout_footer);
		// Read before any drag, because the footer is expected to slide down by exactly this
		// height.
		int height = footer.getHeight();

		// The finger scrolls the page down: the header moves up with it as far as its height, the
		// footer slides down out of sight; back at the top both are in place again.
		drag(webView, 40, 100);
		// A scroll to 100 moves the header up only as far as minus its own height.
		assertEquals(-header.getHeight(), header.getTranslationY(), 0f);
		assertEquals(height, footer.getTranslationY(), 0f);
		drag(webView, 0);
		// Returning to the top restores both views; the looper is idled so the restoring work runs
		// before the checks.
		AppTestSupport.idleFor(300);
		assertEquals(0f, header.getTranslationY(), 0f);
		assertEquals(0f, footer.getTranslationY(), 0f);

		// A layer that fixes them hides both; scrolling no longer moves them.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "CJOGApp://EventPopupLayer?state=1&callback=closeLayer");
		AppTestSupport.idleFor(300);
		drag(webView, 150, 0);
		AppTestSupport.idleFor(300);
		// The drag ends at offset 0, which would normally bring both back, yet they stay hidden
		// while the layer holds them.
		assertEquals(-header.getHeight(), header.getTranslationY(), 0f);
		assertEquals(height, footer.getTranslationY(), 0f);
	}

	/** A finger goes down on the page, which then scrolls through the given offsets. */
	private void drag(WebView webView, int... offsets) {
		// A down event at (10, 10) with zero times and meta state starts a finger touch, so the
		// scrolls that follow count as finger driven.
		webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y : offsets) {
			// Each scrollTo changes the scroll offset, which is what header and footer react to.
			webView.scrollTo(0, y);
		}
	}
}
