/*
 * Drives the search dialog inside MainActivity against the local ShopServer and reads back what
 * its RecyclerView shows. The first test seeds an empty guide and one recent keyword, waits for
 * the app's start to store fresh guide data, and opens the dialog through the footer. It then
 * types into the field: two or more letters swap mDisplaySectionList for a suggestion list, fewer
 * swap the guide list back, and answers are kept in mSuggestCacheData by keyword. The second test
 * calls onSearch directly on a dialog in a plain FragmentActivity. Both compare rows through
 * shown, which builds on holder and collectTexts.
 */
package com.cj.baseframeworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search dialog's guide, suggestions from the server, searching and recent keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

	@Test
	public void guideSuggestionsAndSearch() throws Exception {
		ShopServer server = AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// Emptying the stored guide data makes the waitFor below meaningful: it can pass only once
		// the started activity has stored guide data from the server.
		MallSharedPreference.setGuideSearchData(app, "");
		// A single recent keyword gives the RECENTALY SEARCHED title one row below it, at list
		// position 4, which the delete click targets.
		MallSharedPreference.setRecentalyKeyword(app, new ArrayList<String>(Collections.singletonList("Tote")));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> MallSharedPreference.getGuideSearchData(activity).length() > 0);

		SearchDialog guide = open(activity);
		RecyclerView list = guide.getView().findViewById(R.id.rv_recyclerview);
		// One element per row, with "|" joining the texts inside a row. Position 0 is a title, 1
		// and 2 are keyword rows, 3 is the recent title, 4 is "Tote" and 5 starts the top
		// searches.
		assertEquals("[RECOMMENDED KEYWORD, Dress|Serum|Speaker|Tote, Bedding|Shoes, RECENTALY SEARCHED, Tote, "
				+ "TOP SEARCHES, Running Shoes, Lipstick, Frying Pan, Linen Shirt, Vitamin C]", shown(list));
		View keyword = holder(list, 1).findViewById(R.id.tv_keyword_name_0);
		// The keyword backgrounds arrive after the list is shown, so this waits until the first
		// keyword view's background is a RoundedBitmapDrawable.
		AppTestSupport.waitFor(() -> keyword.getBackground() instanceof RoundedBitmapDrawable);

		// Deleting the only recent keyword removes it and its title.
		holder(list, 4).findViewById(R.id.iv_delete).performClick();
		// The delete clears the stored list at once, with no idling needed.
		assertEquals(Collections.emptyList(), MallSharedPreference.getRecentalyKeyword(activity));
		assertEquals("[RECOMMENDED KEYWORD, Dress|Serum|Speaker|Tote, Bedding|Shoes, TOP SEARCHES, Running Shoes, "
				+ "Lipstick, Frying Pan, Linen Shirt, Vitamin C]", shown(list));

		EditText field = guide.getView().findViewById(R.id.et_search);
		field.setText("sh");
		// The check compares by identity, so it passes as soon as any new list object replaces the
		// guide list, that is, once the "sh" answer is shown.
		AppTestSupport.waitFor(() -> guide.mDisplaySectionList != guide.mGuideSectionList);
		// Each suggested product shows its price from the server's data.
		String suggestions = "[PRODUCTS, Linen Shirt|890.00, Running Shoes|1,990.00, CATEGORIES, Fashion, Shoes, PAGES, Shipping Policy, "
				+ "All Results(2)]";
		assertEquals(suggestions, shown(list));
		// One letter is below the two-letter minimum, so the guide list object comes back at once,
		// with no idling.
		field.setText("s");
		assertSame(guide.mGuideSectionList, guide.mDisplaySectionList);
		// The same keyword again is answered from the cache at once, with no request.
		field.setText("sh");
		assertEquals(suggestions, shown(list));
		// An answer arriving after the text went below two letters is cached but not shown.
		field.setText("lip");
		// "l" replaces "lip" before its answer can arrive, so that answer finds the text too
		// short.
		field.setText("l");
		// The answer still lands in the cache under "lip", while the screen keeps the guide list.
		AppTestSupport.waitFor(() -> guide.mSuggestCacheData.containsKey("lip"));
		assertSame(guide.mGuideSectionList, guide.mDisplaySectionList);
		field.setText("lip");
		// Row 1 is the first product under the PRODUCTS title.
		AppTestSupport.waitFor(() -> "Matte Lipstick".equals(guide.mDisplaySectionList.get(1).name));
		// Two autocomplete requests are expected, one for "sh" and one for "lip": the repeated
		// keywords came from the cache and one-letter texts send nothing.
		int autocompletes = 0;
		for (String request : server.requests()) {
			autocompletes += request.equals("GET /autocomplete.php") ? 1 : 0;
		}
		assertEquals(2, autocompletes);

		// Row 1 is the Matte Lipstick product: clicking it loads product 106 on the pager's
		// current page and closes the dialog.
		holder(list, 1).performClick();
		AppTestSupport.idleFor(100);
		assertEquals(server.url("/product/view/id/106"), topUrl(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_dialog"));

		SearchDialog dialog = open(activity);
		field = dialog.getView().findViewById(R.id.et_search);
		// A one-letter keyword is refused: the toast appears and the recent list stays empty.
		field.setText("L");
		dialog.getView().findViewById(R.id.ib_search).performClick();
		assertEquals(activity.getString(R.string.search_txt_no), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), MallSharedPreference.getRecentalyKeyword(activity));
		field.setText("Linen Shirt");
		dialog.getView().findViewById(R.id.ib_search).performClick();
		AppTestSupport.idleFor(100);
		// The search url is URLManager's url 1009 followed by the form-encoded keyword, so the
		// space becomes "+".
		assertEquals(URLManager.getWebUrl(activity, 1009) + "Linen+Shirt", topUrl(activity));
		assertEquals(Arrays.asList("Linen Shirt"), MallSharedPreference.getRecentalyKeyword(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_dialog"));
	}

	/** Recent keywords: most recent first, no repeats, at most five, none shorter than two letters. */
	@Test
	public void keepsRecentKeywords() {
		// A plain FragmentActivity is enough here, since onSearch is called directly and only the
		// stored recent list is read.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MallSharedPreference.setRecentalyKeyword(activity, new ArrayList<String>());
		SearchDialog dialog = new SearchDialog();
		dialog.show(activity.getSupportFragmentManager(), "search_dialog", false);
		AppTestSupport.idleFor(100);
		// Traced: aa to ee fill five places, ff pushes out aa to give ff, ee, dd, cc, bb, the
		// repeated cc moves to the front, and the one-letter x is ignored.
		for (String keyword : new String[] { "aa", "bb", "cc", "dd", "ee", "ff", "cc", "x" }) {
			dialog.onSearch(keyword);
		}
		assertEquals(Arrays.asList("cc", "ff", "ee", "dd", "bb"), MallSharedPreference.getRecentalyKeyword(activity));
	}

	private static SearchDialog open(MainActivity activity) {
		// The dialog is opened the way a user does, through the footer's search button.
		activity.findViewById(R.id.layout_footer).findViewById(R.id.rl_footer_search).performClick();
		AppTestSupport.idleFor(100);
		SearchDialog dialog = (SearchDialog) activity.getSupportFragmentManager().findFragmentByTag("search_dialog");
		assertNotNull(dialog);
		return dialog;
	}

	private static String topUrl(MainActivity activity) {
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		// The url last given to the web view of the pager's current page, since no page renders
		// here.
		return shadowOf(pager.getFragment(pager.getCurrentItem()).getWebView()).getLastLoadedUrl();
	}

	private static View holder(RecyclerView list, int position) {
		// Scrolling and idling make the RecyclerView lay out that row, because an off-screen
		// position has no view holder to find.
		list.scrollToPosition(position);
		AppTestSupport.idleFor(100);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** What each row of the list shows: the texts of its visible text views. */
	private static String shown(RecyclerView list) {
		List<String> rows = new ArrayList<String>();
		// Every adapter item is visited, each scrolled into view through holder, so rows off the
		// screen count too.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collectTexts(holder(list, i), texts);
			rows.add(String.join("|", texts));
		}
		return rows.toString();
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text views are kept, and the search field is left out. Children are read
		// depth first, so a product row gives its name before its price, as in "Linen
		// Shirt|890.00".
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
