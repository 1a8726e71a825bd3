/*
 * Checks the picker that a sub page with a SELECT title opens from its header. open pushes a page
 * with showSubFragment and returns the pager's current page, openPicker taps the header title and
 * returns the list of the SelectLayerFragment placed in R.id.layout_layer, and pick clicks a row
 * and lets the closing slide run. Each test first waits for the stored category data that the rows
 * are built from and sets the activity field the helpers share.
 */
package com.cj.baseframeworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The category (or TV channel) picker of a sub page's SELECT title.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLayerFragmentTest {

	private MainActivity activity;

	@Test
	public void titleOpensThePickerWhosePickLoadsAndTapOutsideCancels() throws Exception {
		ShopServer server = AppTestSupport.server();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category rows come from stored data, so the wait lasts until the start has saved it.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);

		SubFragment page = open(server.url("/shop/fashion.html"));
		ListView list = openPicker(page);
		// The fashion page's picker has five rows, and row 1 leads to beauty.
		assertEquals(5, list.getAdapter().getCount());
		pick(list, 1);
		assertEquals(server.url("/shop/beauty.html"), shadowOf(page.getWebView()).getLastLoadedUrl());
		assertEquals("BEAUTY", title(page));
		// After a pick, both the page's flag and the fragment in layout_layer must be gone.
		assertFalse(page.isShowingLayer());
		assertNull(layer());

		// A tap outside the list closes the picker and keeps the page.
		openPicker(page);
		assertTrue(page.isShowingLayer());
		((SelectLayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_layer)).getView().performClick();
		// A full second lets the slide-out end before the layer is expected to be removed.
		AppTestSupport.idleFor(1000);
		assertFalse(page.isShowingLayer());
		assertNull(layer());
		assertEquals(server.url("/shop/beauty.html"), shadowOf(page.getWebView()).getLastLoadedUrl());

		// On-air pages pick among the TV channels, which the page itself switches to.
		SubFragment onAir = open(server.url("/onair"));
		// On-air pages list two channels instead of categories.
		list = openPicker(onAir);
		assertEquals(2, list.getAdapter().getCount());
		pick(list, 1);
		// The pick loads no new url: it runs the page's own script with the channel's number, here
		// '2' for row 1, and the title changes to that channel.
		assertEquals("javascript:selectOnairChannel('2')", shadowOf(onAir.getWebView()).getLastLoadedUrl());
		assertEquals("REPLAY CHANNEL", title(onAir));
	}

	/** A pick just before the app is left: the picker still goes once its slide ends. */
	@Test
	public void pickAsTheAppIsLeftClosesThePicker() throws Exception {
		ShopServer server = AppTestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);
		ListView list = openPicker(open(server.url("/shop/fashion.html")));
		// The row is clicked without idling, so the slide is still running when the activity is
		// paused.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Pausing and saving the instance state happen before the slide's end is reached by the
		// idle below.
		controller.pause().saveInstanceState(new Bundle());
		AppTestSupport.idleFor(1000);
		assertNull(layer());
	}

	private SubFragment open(String url) {
		activity.showSubFragment(url);
		AppTestSupport.idleFor(100);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		return (SubFragment) pager.getFragment(pager.getCurrentItem());
	}

	private ListView openPicker(SubFragment page) {
		// The title area of the header is what opens the picker.
		page.getView().findViewById(R.id.layout_header_title).performClick();
		AppTestSupport.idleFor(100);
		return layer().getListView();
	}

	private SelectLayerFragment layer() {
		return (SelectLayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_layer);
	}

	private void pick(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, and the click passes the row
		// with an id equal to its position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		AppTestSupport.idleFor(1000);
	}

	private String title(SubFragment page) {
		return ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString();
	}
}
