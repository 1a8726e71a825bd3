/*
 * Drives MainActivity's QR scan without a camera: each scanner start is read as the next activity
 * started for result, and a scan finishes by feeding back RESULT_OK with the zxing result extra.
 * The first test turns the guide off, starts through the qrscan link and reads the current pager
 * page's last loaded url after each scan: a url opens itself, a dynamic link its decoded deep
 * link, and other text the search url, URLManager key 1009, with the text form-encoded. The second
 * test turns the guide on: the header button starts QRGuideActivity for request code 1012, a
 * cancel starts nothing, and the guide's confirm turns it off and its result starts the scanner,
 * whose layout holds ViewFinderView.
 */
package com.lansato.oshopping.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.SharedPreference.SharedPreference;
import com.cj.baseframeworks.activity.BarcodeScanActivity;
import com.cj.baseframeworks.activity.QRGuideActivity;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.ViewFinderView;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lansato.R;
import com.lansato.oshopping.AppTestSupport;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The QR scan from the cjogapp://qrscan link, the header button and the search dialog, and
 * what a scanned text opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityQrScanTest {

	@Test
	public void scannedLinksOpenPagesAndTextSearches() throws Exception {
		ShopServer server = AppTestSupport.server();
		// Guide off, so each scan start goes straight to the scanner.
		MallSharedPreference.setDisableQRGuide(RuntimeEnvironment.getApplication());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cjogapp://qrscan"));
		// Launching with the qrscan link starts the scanner at once.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
		MainActivity activity = controller.get();

		// A scanned url opens as a sub page.
		String product = server.url("/product/view/id/101");
		// The scanner is started with zxing's IntentIntegrator request code.
		scanned(activity, scanner(activity, IntentIntegrator.REQUEST_CODE), product);
		assertEquals(product, topUrl(activity));

		// From a new intent: a dynamic link opens its deep link.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cjogapp://qrscan")));
		String deepLink = server.url("/product/view/id/102");
		scanned(activity, scanner(activity, IntentIntegrator.REQUEST_CODE),
				"https://example.page.link/?link=" + Uri.encode(deepLink));
		assertEquals(deepLink, topUrl(activity));

		// From the home header's button: other text opens the search result for it.
		activity.findViewById(R.id.layout_footer).findViewById(R.id.rl_footer_home).performClick();
		AppTestSupport.idleFor(100);
		headerQrButton(activity).performClick();
		scanned(activity, scanner(activity, IntentIntegrator.REQUEST_CODE), "Silk Dress");
		// Other text is form-encoded onto the search url, so the space becomes "+".
		assertEquals(URLManager.getWebUrl(activity, 1009) + "Silk+Dress", topUrl(activity));

		// The search dialog's own button, for a dynamic link and for text.
		openSearchDialog(activity).findViewById(R.id.ib_qr_scan).performClick();
		// The dialog's scanner start is checked only for its target activity, not its request
		// code.
		scanned(activity, scanner(activity, -1), "https://example.page.link/?link=" + Uri.encode(product));
		assertEquals(product, topUrl(activity));
		// Handling the scan dismisses the search dialog, so it is opened again for the next case.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_dialog"));

		openSearchDialog(activity).findViewById(R.id.ib_qr_scan).performClick();
		scanned(activity, scanner(activity, -1), "Tote");
		assertEquals(URLManager.getWebUrl(activity, 1009) + "Tote", topUrl(activity));
	}

	/** With the guide on, the guide comes first; its confirm turns it off and starts the scan. */
	@Test
	public void guideComesBeforeTheScan() throws Exception {
		AppTestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// Turns the guide on through its preference key.
		SharedPreference.setBooleanValue(app, MallSharedPreference.PREF_VALUE_QR_GUIDE_ENABLE, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		headerQrButton(activity).performClick();
		IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QRGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
		// 1012 is the request code of the guide start.
		assertEquals(1012, guide.requestCode);

		// A cancelled guide leads to no scanner start.
		shadowOf(activity).receiveResult(guide.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		QRGuideActivity guideActivity = Robolectric.buildActivity(QRGuideActivity.class, guide.intent).setup().get();
		// The confirm turns the guide off in the shared preference before its result reaches
		// MainActivity.
		guideActivity.findViewById(R.id.btn_qr_guide_confirm).performClick();
		assertFalse(MallSharedPreference.isEnableQRGuide(activity));
		// The guide's own result code and intent are handed back, as the system would on its
		// finish.
		shadowOf(activity).receiveResult(guide.intent, shadowOf(guideActivity).getResultCode(),
				shadowOf(guideActivity).getResultIntent());
		Intent scan = scanner(activity, IntentIntegrator.REQUEST_CODE);

		// The scanner screen shows the app's own viewfinder.
		BarcodeScanActivity scanActivity = Robolectric.buildActivity(BarcodeScanActivity.class, scan).create().get();
		assertTrue(scanActivity.findViewById(R.id.zxing_viewfinder_view) instanceof ViewFinderView);
	}

	/** The scanner start the app asked for; a request code of -1 skips the code check. */
	private static Intent scanner(MainActivity activity, int requestCode) {
		// Consumes the next activity started for result, so each call checks a new start.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BarcodeScanActivity.class.getName(), started.intent.getComponent().getClassName());
		if (requestCode != -1) {
			assertEquals(requestCode, started.requestCode);
		}
		return started.intent;
	}

	private static void scanned(MainActivity activity, Intent scanner, String contents) {
		// The scanner intent tells which start the result answers; idling then lets MainActivity's
		// posted page switch run.
		shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
		AppTestSupport.idleFor(100);
	}

	private static View headerQrButton(MainActivity activity) {
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		// The scan button lives in the home fragment's view at pager index 0.
		return pager.getFragment(0).getView().findViewById(R.id.ib_qr_scan);
	}

	private static View openSearchDialog(MainActivity activity) {
		activity.findViewById(R.id.layout_footer).findViewById(R.id.rl_footer_search).performClick();
		AppTestSupport.idleFor(100);
		// Idling after the footer tap lets the dialog fragment be added so the tag lookup finds
		// it.
		return activity.getSupportFragmentManager().findFragmentByTag("search_dialog").getView();
	}

	private static String topUrl(MainActivity activity) {
		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		// The shown page is the current pager item's WebView, read by its last loaded url.
		return shadowOf(pager.getFragment(pager.getCurrentItem()).getWebView()).getLastLoadedUrl();
	}
}
