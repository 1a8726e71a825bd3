package com.cj.baseframeworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/**
 * Login and logout links open LoginDialog; a login closes it, opens the page again and
 * links the account on the server; closing it without login closes a sub page that showed nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginDialogTest.ShadowTitledWebView.class)
public class LoginDialogTest {

	/** Robolectric titles a page with its url; a page that showed nothing has no title. */
	@Implements(WebView.class)
	public static class ShadowTitledWebView extends ShadowWebView {
		/**
		 * Null keeps the shadow's own title; an empty string makes the view report no title at
		 * all.
		 */
		String mTitle;

		/**
		 * Called in place of WebView.getTitle for every web view in this test class.
		 */
		@Implementation
		protected String getTitle() {
			return mTitle != null ? mTitle : super.getTitle();
		}
	}

	@Test
	public void loginLinksOpenLoginDialog() throws Exception {
		ShopServer server = AppTestSupport.server();
		// Logged out at the start, so the final getIsLogin check shows that the login itself set
		// it.
		MallSharedPreference.setIsLogin(RuntimeEnvironment.getApplication(), false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		FragmentManager fm = activity.getSupportFragmentManager();
		String loginUrl = URLManager.getWebUrl(activity, 1002);
		String wishlist = URLManager.getWebUrl(activity, 1012);

		// Home: the login link opens the dialog on the login page; its close keeps home.
		LoginDialog dialog = openLogin(fm, pager.getFragment(0).getWebView(), loginUrl);
		// The dialog's own web view loads the link it was opened with.
		assertEquals(loginUrl, shadowOf(dialogWebView(dialog)).getLastLoadedUrl());
		closeLogin(dialog);
		assertNull(fm.findFragmentByTag("login_dialog"));
		// The same before home has any title.
		ReflectionHelpers.setField(shadowOf(pager.getFragment(0).getWebView()), "originalUrl", null);
		closeLogin(openLogin(fm, pager.getFragment(0).getWebView(), loginUrl));
		assertNull(fm.findFragmentByTag("login_dialog"));

		// A sub page that showed nothing and was sent to log out: closing the dialog closes it too.
		activity.showSubFragment(wishlist);
		// Posted work runs only as the looper's clock moves on, so each step idles before it
		// asserts.
		AppTestSupport.idleFor(100);
		WebView blank = pager.getFragment(1).getWebView();
		((ShadowTitledWebView) Shadow.extract(blank)).mTitle = "";
		// A logout link also brings up the dialog, since openLogin asserts that the link is
		// claimed.
		closeLogin(openLogin(fm, blank, server.url("/customer/account/logout")));
		assertEquals(0, pager.getCurrentItem());
		// The blank page is removed from the pager, not just scrolled past.
		assertNull(pager.getFragment(1));

		// A page that shows something stays on close; a login opens it again.
		activity.showSubFragment(wishlist);
		AppTestSupport.idleFor(100);
		BaseFragment page = pager.getFragment(1);
		// This page has a title (Robolectric uses its url), so closing the dialog keeps it at
		// position 1.
		closeLogin(openLogin(fm, page.getWebView(), loginUrl));
		assertEquals(1, pager.getCurrentItem());
		WebView login = dialogWebView(openLogin(fm, page.getWebView(), loginUrl));
		// Encoded for a query parameter. The same id "1001" must later appear in the server's
		// accountLinks.
		String info = URLEncoder.encode(server.loginInfo("1001"), "UTF-8");
		// The success link goes straight to the dialog's client, as the login page would send it.
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "CJOGApp://LoginSuccess?info=" + info);
		AppTestSupport.idleFor(100);
		assertNull(fm.findFragmentByTag("login_dialog"));
		assertTrue(MallSharedPreference.getIsLogin(activity));
		assertEquals(1, pager.getCurrentItem());
		// A new fragment replaces the old page and reloads the same url.
		assertNotSame(page, pager.getFragment(1));
		assertEquals(wishlist, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());
		String udid = MallSharedPreference.getUDID(activity);
		// The account link reaches the server asynchronously, so it is polled for rather than
		// asserted at once.
		AppTestSupport.waitFor(() -> "1001".equals(server.accountLinks().get(udid)));
	}

	/** The page's link, offered to the app; the login dialog must come up. */
	private static LoginDialog openLogin(FragmentManager fm, WebView web, String url) {
		// The client must claim the url. The lookup returns null when no dialog came up, and
		// callers then fail on getView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		AppTestSupport.idleFor(100);
		return (LoginDialog) fm.findFragmentByTag("login_dialog");
	}

	/** The dialog header's close button. */
	private static void closeLogin(LoginDialog dialog) {
		dialog.getView().findViewById(R.id.ib_close).performClick();
		AppTestSupport.idleFor(100);
	}

	private static WebView dialogWebView(LoginDialog dialog) {
		return dialog.getView().findViewById(R.id.wv_body);
	}
}
