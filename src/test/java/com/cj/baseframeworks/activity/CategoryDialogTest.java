/*
 * The first test drives the real MainActivity against AppTestSupport's server. The other two put
 * hand-written category JSON into the preference and show the dialog over a plain
 * FragmentActivity. Native graphics mode gives real text measuring, which the width-based row
 * split depends on. The helpers find list rows by packed position and read the split rows straight
 * from the dialog's mSubConvertCategories. Each test that writes the preference clears it again at
 * the end, so the next test starts from empty data.
 */
package com.cj.baseframeworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The category dialog over the stored categories, and how it splits children into rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryDialogTest {

	@Test
	public void showsStoredCategoriesOpensPagesAndFooterWorks() throws Exception {
		ShopServer server = AppTestSupport.server();
		// Emptying the stored categories first means the wait below ends only once the activity
		// has stored category data again.
		MallSharedPreference.setCategoryData(RuntimeEnvironment.getApplication(), "");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);

		CategoryDialog dialog = open(activity);
		ExpandableListView list = dialog.getView().findViewById(R.id.lv_listview);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("FASHION", groupLabel(list, 0));
		assertTrue(list.isGroupExpanded(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// One group open at a time: opening Beauty closes Fashion.
		clickFlat(list, ExpandableListView.getPackedPositionForGroup(1));
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));

		// A leaf opens its page on the pager.
		View row = childAt(list, ExpandableListView.getPackedPositionForChild(1, 0));
		assertEquals("MAKEUP", ((TextView) row.findViewById(R.id.tv_category_name_1)).getText().toString());
		// Opening a page must also dismiss the dialog, which the tag lookup below checks.
		clickAndIdle(row.findViewById(R.id.tv_category_name_1));
		assertEquals(server.url("/shop/beauty/makeup.html"), topUrl(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));

		// Close closes; the screen has no back arrow.
		dialog = open(activity);
		assertEquals(View.GONE, dialog.getView().findViewById(R.id.ib_prev).getVisibility());
		clickAndIdle(dialog.getView().findViewById(R.id.ib_close));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));

		// The dialog's own footer.
		dialog = open(activity);
		// The footer entries must load the same urls as the activity's wish and my zone navigation
		// (codes 1012 and 1007), and each entry closes the dialog.
		clickAndIdle(dialog.getView().findViewById(R.id.rl_footer_wish));
		assertEquals(URLManager.getWebUrl(activity, 1012), topUrl(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));

		dialog = open(activity);
		clickAndIdle(dialog.getView().findViewById(R.id.rl_footer_myzone));
		assertEquals(URLManager.getWebUrl(activity, 1007), topUrl(activity));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));

		dialog = open(activity);
		clickAndIdle(dialog.getView().findViewById(R.id.rl_footer_home));
		// Home is checked by the pager returning to item 0, not by a url.
		assertEquals(0, ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getCurrentItem());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));

		dialog = open(activity);
		clickAndIdle(dialog.getView().findViewById(R.id.rl_footer_search));
		// Search replaces the category dialog with the search dialog instead of stacking on top of
		// it.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("search_dialog"));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("category_dialog"));
	}

	/**
	 * Rows: at most four labels, closed when the running width (bold 12dp uppercase text plus 30dp
	 * padding each) reaches the screen width less 56dp; a label wider than that alone gets its own
	 * row with no empty row before it; a category without children keeps an empty row list.
	 */
	@Test
	public void splitsChildrenIntoRowsThatFit() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Worked cases. Six one-letter labels never reach the width limit, so the four-label cap
		// closes the first row: [A, B, C, D], [E, F]. The two appliance labels together pass the
		// limit, so the first stands alone and Tv joins the second. The extraordinarily long label
		// is wider than a row by itself; it gets its own row with no empty row before it. Leaf has
		// no children and gives [].
		String json = "{'categories':[{'name':'Shop','items':["
				+ group("Short", "A", "B", "C", "D", "E", "F")
				+ "," + group("Long", "Cleaning Appliances", "Kitchen Appliances", "Tv")
				+ "," + group("Wide", "Extraordinarily Long Seasonal Category Name", "Tv")
				+ "," + group("Leaf")
				+ "]}]}";
		// The JSON is written with single quotes for readability; replacing them here makes it
		// valid.
		MallSharedPreference.setCategoryData(activity, json.replace('\'', '"'));
		CategoryDialog dialog = new CategoryDialog();
		dialog.show(activity.getSupportFragmentManager(), "category_dialog");
		AppTestSupport.idleFor(100);

		assertEquals("[[A, B, C, D], [E, F]]", rows(dialog, 0));
		assertEquals("[[Cleaning Appliances], [Kitchen Appliances, Tv]]", rows(dialog, 1));
		assertEquals("[[Extraordinarily Long Seasonal Category Name], [Tv]]", rows(dialog, 2));
		assertEquals("[]", rows(dialog, 3));
		MallSharedPreference.setCategoryData(activity, "");
	}

	/** A first category set without an item list shows no groups. */
	@Test
	public void showsNothingForASetWithoutItems() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The set has a name but no items key; the dialog must show zero groups rather than fail.
		MallSharedPreference.setCategoryData(activity, "{\"categories\":[{\"name\":\"Shop\"}]}");
		CategoryDialog dialog = new CategoryDialog();
		dialog.show(activity.getSupportFragmentManager(), "category_dialog");
		AppTestSupport.idleFor(100);
		ExpandableListView list = dialog.getView().findViewById(R.id.lv_listview);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		MallSharedPreference.setCategoryData(activity, "");
	}

	/**
	 * Builds one group object in single-quote JSON. Children get url /c and the group gets /g;
	 * with no children the items array stays empty.
	 */
	private static String group(String name, String... children) {
		StringBuilder items = new StringBuilder();
		for (String child : children) {
			items.append(items.length() > 0 ? "," : "").append("{'name':'").append(child).append("','url':'/c'}");
		}
		return "{'name':'" + name + "','url':'/g','items':[" + items + "]}";
	}

	@SuppressWarnings("unchecked")
	private static String rows(CategoryDialog dialog, int group) {
		List<List<String>> names = new ArrayList<List<String>>();
		// Each group's entry is a list of rows of raw type, so every row is cast to a list of
		// CategoryItem before its names are read.
		for (ArrayList row : dialog.mSubConvertCategories.get(group)) {
			List<String> rowNames = new ArrayList<String>();
			for (MenuCategoryData.CategoryItem item : (ArrayList<MenuCategoryData.CategoryItem>) row) {
				rowNames.add(item.name);
			}
			names.add(rowNames);
		}
		// List.toString gives the "[[A, B], [C]]" form that the assertions compare against.
		return names.toString();
	}

	private static CategoryDialog open(MainActivity activity) {
		// The dialog is opened through the activity's footer button rather than shown directly,
		// then found by the tag it is shown under.
		clickAndIdle(activity.findViewById(R.id.layout_footer).findViewById(R.id.rl_footer_category));
		return (CategoryDialog) activity.getSupportFragmentManager().findFragmentByTag("category_dialog");
	}

	private static void clickAndIdle(View view) {
		view.performClick();
		// Lets the main looper run the work the click queued, such as fragment transactions and
		// page loads, before the test asserts anything.
		AppTestSupport.idleFor(100);
	}

	private static String topUrl(MainActivity activity) {
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		// The shadow reports the url the current page's WebView was last asked to load, which
		// needs no network.
		return shadowOf(pager.getFragment(pager.getCurrentItem()).getWebView()).getLastLoadedUrl();
	}

	private static View childAt(ExpandableListView list, long packed) {
		int flat = list.getFlatListPosition(packed);
		// getChildAt counts only visible rows, so the flat position is offset by the first visible
		// one; a row scrolled off screen gives null.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static String groupLabel(ExpandableListView list, int group) {
		View view = childAt(list, ExpandableListView.getPackedPositionForGroup(group));
		return ((TextView) view.findViewById(R.id.tv_category_name)).getText().toString();
	}

	private static void clickFlat(ExpandableListView list, long packed) {
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(childAt(list, packed), flat, list.getItemIdAtPosition(flat));
		AppTestSupport.idleFor(100);
	}
}
