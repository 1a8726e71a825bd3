package com.lansato.oshopping.view.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BrowserDialog;
import com.cj.baseframeworks.activity.ShareDialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows a home page link opens (onCreateWindow): share links in ShareDialog, the
 * shop's own pages in BrowserDialog (back, close), root-category links as sub pages, other sites in
 * the outside browser. A page's file input (onShowFileChooser) and the image picked for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GlobalWebChromeClientTest.ShadowHostWebView.class, GlobalWebChromeClientTest.ShadowHostFileChooserParams.class })
public class GlobalWebChromeClientTest {

	/** The host's part: a real WebView has its UI thread's handler. */
	@Implements(WebView.class)
	public static class ShadowHostWebView extends ShadowWebView {
		@Implementation
		protected Handler getHandler() {
			// Bound to the main looper, so whatever the client posts through the web view's
			// handler runs when the test idles.
			return new Handler(Looper.getMainLooper());
		}
	}

	/** The host's part: a real WebView gives the picked uri. */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class ShadowHostFileChooserParams {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			// Like the platform: an OK result with data gives its one uri, anything else null; the
			// cancel in pickFiles relies on the null.
			return resultCode == Activity.RESULT_OK && data != null ? new Uri[] { data.getData() } : null;
		}
	}

	// The web view the new window's transport came back with; openWindow clears it before each
	// window.
	private WebView mOpened;

	@Test
	public void windowsAPageOpens() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0);
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		WebView web = pager.getFragment(0).getWebView();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		FragmentManager fm = activity.getSupportFragmentManager();

		// A share link: ShareDialog takes the new window.
		assertTrue(openWindow(chrome, web, "https://twitter.com/intent/tweet?text=hello"));
		ShareDialog share = (ShareDialog) fm.findFragmentByTag("share_dialog");
		// The new window's transport carries ShareDialog's own web view.
		assertSame(share.getView().findViewById(R.id.wv_body), mOpened);
		share.dismiss();

		// The shop's own page: BrowserDialog; back goes back in it, close closes it.
		assertTrue(openWindow(chrome, web, server.url("/customer/account")));
		BrowserDialog browser = (BrowserDialog) fm.findFragmentByTag("browser_dialog");
		assertSame(browser.getView().findViewById(R.id.wv_body), mOpened);
		// Two history entries let the opened window go back; prev stays hidden until a page
		// finishes.
		shadowOf(mOpened).pushEntryToHistory(server.url("/customer/account"));
		shadowOf(mOpened).pushEntryToHistory(server.url("/customer/account/edit"));
		View prev = browser.getView().findViewById(R.id.ib_prev);
		assertEquals(View.GONE, prev.getVisibility());
		shadowOf(mOpened).getWebViewClient().onPageFinished(mOpened, server.url("/customer/account/edit"));
		assertEquals(View.VISIBLE, prev.getVisibility());
		// One step back lands on the first entry.
		prev.performClick();
		assertEquals(server.url("/customer/account"), mOpened.getUrl());
		browser.getView().findViewById(R.id.ib_close).performClick();
		// Gives the dialog's removal time to commit before the lookup.
		AppTestSupport.idleFor(100);
		assertNull(fm.findFragmentByTag("browser_dialog"));

		// A window without a link is the shop's too.
		assertTrue(openWindow(chrome, web, null));
		browser = (BrowserDialog) fm.findFragmentByTag("browser_dialog");
		// A null link still gets a BrowserDialog window.
		assertSame(browser.getView().findViewById(R.id.wv_body), mOpened);
		browser.dismiss();

		// A root-category link: a sub page.
		String category = server.url("/" + URLManager.rootCategoryKey() + "/fashion.html");
		assertTrue(openWindow(chrome, web, category));
		// A root-category link opens as the sub page at index 1, loading the link itself.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(category, shadowOf(pager.getFragment(1).getWebView()).getLastLoadedUrl());

		// A root category given as the bare host keeps the default key.
		URLManager.setupRootCategory(server.url("/"));
		// This changes the root category for the rest of the test, so it comes after the category
		// link above.
		assertEquals("all-categories", URLManager.rootCategoryKey());

		// Another site: the outside browser, and no window.
		assertFalse(openWindow(chrome, web, "https://example.com/news"));
		// A site outside the shop opens as an ACTION_VIEW intent for the same url, and
		// onCreateWindow returns false.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
	}

	@Test
	public void fileInputOfASubPageGetsThePickOrNull() throws Exception {
		// A sub page's web view sits at index 1 once showSubFragment has run.
		pickFiles(AppTestSupport.server().url("/review/write"), 1);
	}

	@Test
	public void fileInputOfTheHomePageGetsThePickOrNull() throws Exception {
		// Home's web view at index 0; no sub page is opened.
		pickFiles(null, 0);
	}

	/** The image chooser starts; a pick, then a cancel (null), must reach the page. */
	private static void pickFiles(String subPage, int page) throws Exception {
		AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (subPage != null) {
			activity.showSubFragment(subPage);
			AppTestSupport.idleFor(100);
		}
		WebView web = ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getFragment(page).getWebView();
		List<Uri[]> answers = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> callback = answers::add;
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();

		// The client takes the request and returns true; null params are enough for it.
		assertTrue(chrome.onShowFileChooser(web, callback, null));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The started activity is a chooser wrapping an image GET_CONTENT request.
		Intent content = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("image/*", content.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// The result goes to the request just started, as the system would deliver it.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(1, answers.size());
		assertArrayEquals(new Uri[] { image }, answers.get(0));

		// A second pick needs a second request; the earlier one is already answered.
		chrome.onShowFileChooser(web, callback, null);
		request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		// A cancel still answers, with null: WebView expects every file chooser request to get its
		// callback.
		assertNull(answers.get(1));
	}

	/** As WebView opens a window: the link is the hit test result, the message a transport. */
	private boolean openWindow(WebChromeClient chrome, WebView web, String link) {
		// The chrome client reads the link from the hit test, as a tapped anchor gives it; a null
		// link is an anchor with no url.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
		// Cleared so a window that never arrives is not taken for the last one.
		mOpened = null;
		// Receives the message as WebView's own window handling would: the client puts its new web
		// view in the transport and sends it here.
		Handler host = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mOpened = ((WebView.WebViewTransport) msg.obj).getWebView();
			}
		};
		// WebViewTransport is an inner class, so it needs the opening web view as its outer
		// instance.
		Message resultMsg = host.obtainMessage(0, web.new WebViewTransport());
		boolean opened = chrome.onCreateWindow(web, false, true, resultMsg);
		// Lets the message arrive and any dialog commit.
		AppTestSupport.idleFor(100);
		return opened;
	}
}
