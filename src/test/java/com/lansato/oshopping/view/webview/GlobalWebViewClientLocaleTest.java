/*
 * Checks that the store named in a page url switches every app text at once. The my zone footer
 * button opens the page for 1007, and onPageStarted is run for that url. A product sub page's
 * client then sees the url with ___store=default, and all texts turn Thai. The my zone client then
 * sees ___store=en, and they turn English again. texts() joins five footer labels, home's search
 * hint and the my zone page's title with '|' so each state is one string.
 */
package com.lansato.oshopping.view.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cj.baseframeworks.fragment.BaseFragment;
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

/**
 * A page url with ___store=default switches the app's texts to Thai, another store back.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalWebViewClientLocaleTest {

	@Test
	public void storeInUrlSwitchesTexts() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// My zone opens a sub page, so a page with a title exists to check.
		activity.findViewById(R.id.layout_footer).findViewById(R.id.rl_footer_myzone).performClick();
		AppTestSupport.idleFor(100);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		BaseFragment home = pager.getFragment(0);
		// The current item is the my zone page just opened.
		BaseFragment myZone = pager.getFragment(pager.getCurrentItem());
		WebView web = myZone.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = URLManager.getWebUrl(activity, 1007);
		// onPageStarted for the my zone url puts its title in place before the first check.
		client.onPageStarted(web, url, null);
		assertEquals("HOME|CATEGORY|SEARCH|WISH|MY ZONE|Search|MY ZONE", texts(activity, home, myZone));

		// A product page, whose path has no cached title, is open when the store switches.
		activity.showSubFragment(server.url("/product/view/id/101"));
		AppTestSupport.idleFor(100);
		WebView product = pager.getFragment(pager.getCurrentItem()).getWebView();
		// The switch comes through the product page's client, yet the footer, home's hint and my
		// zone's title all change; the url's ___store value is what counts.
		shadowOf(product).getWebViewClient().shouldOverrideUrlLoading(product, url + "?___store=default");
		AppTestSupport.idleFor(100);
		assertEquals("หน้าแรก|หมวดหมู่|ค้นหา|รายการโปรด|โซนของฉัน|ค้นหา|โซนของฉัน", texts(activity, home, myZone));

		// ___store=en brings every text back to English, this time through the my zone page's own
		// client.
		client.shouldOverrideUrlLoading(web, url + "?___store=en");
		AppTestSupport.idleFor(100);
		assertEquals("HOME|CATEGORY|SEARCH|WISH|MY ZONE|Search|MY ZONE", texts(activity, home, myZone));
	}

	/** The footer labels, the home header's search hint and the sub page's title. */
	private static String texts(MainActivity activity, BaseFragment home, BaseFragment page) {
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.tv_footer_home, R.id.tv_footer_category, R.id.tv_footer_search,
				R.id.tv_footer_wish, R.id.tv_footer_myzone }) {
			// Footer labels are read from the activity, since the footer is not inside any page.
			texts.append(((TextView) activity.findViewById(id)).getText()).append('|');
		}
		texts.append(((TextView) home.getView().findViewById(R.id.et_search)).getHint()).append('|');
		// The title is read from the given page's own view, not from the page currently shown.
		return texts.append(((TextView) page.getView().findViewById(R.id.tv_title)).getText()).toString();
	}
}
