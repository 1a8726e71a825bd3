/*
 * Runs the whole app start against the local ShopServer and reports on the result. It waits until
 * three start results all hold: stored category data, stored guide data, and a device token the
 * server holds for the app's UDID. It then calls the home web view client's onPageFinished itself,
 * parses the stored JSON with Gson to count categories and keywords, and prints the footer labels
 * and cart badge. Finally it draws the window's decor view into a bitmap, saves it as a PNG and
 * stops the server.
 */
package com.lansato.oshopping;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.google.gson.Gson;
import com.lansato.R;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.shopserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part (Android's) for the app. Starts the shop server stand-in,
 * launches GlobalApplication and MainActivity, lets the startup calls finish, then prints what
 * the home screen holds and writes a picture of it to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer server = AppTestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three conditions must hold together, and waitFor fails after ten seconds if they
		// never do.
		AppTestSupport.waitFor(() -> MallSharedPreference.getCategoryData(activity).length() > 0
				&& MallSharedPreference.getGuideSearchData(activity).length() > 0
				&& server.deviceToken(MallSharedPreference.getUDID(activity)) != null);

		BaseFragmentViewPager pager = activity.findViewById(R.id.container);
		BaseFragment home = pager.getFragment(0);
		// The page itself does not render here: the host's part of the web view tells the app it finished.
		String homeUrl = shadowOf(home.getWebView()).getLastLoadedUrl();
		// Called with the url last loaded into the home web view, as the platform would once that
		// page had finished.
		shadowOf(home.getWebView()).getWebViewClient().onPageFinished(home.getWebView(), homeUrl);
		// A full second lets the work posted after the page finished run before the screen is
		// read.
		AppTestSupport.idleFor(1000);
		Gson gson = new Gson();
		// The stored strings are the JSON the app saved, read back into its own model classes.
		MenuCategoryData categories = gson.fromJson(MallSharedPreference.getCategoryData(activity), MenuCategoryData.class);
		GuideSearchData guide = gson.fromJson(MallSharedPreference.getGuideSearchData(activity), GuideSearchData.class);

		System.out.println("Home page loaded: " + homeUrl);
		StringBuilder footer = new StringBuilder();
		// The five footer labels in order, each printed in brackets.
		for (int id : new int[] { R.id.tv_footer_home, R.id.tv_footer_category, R.id.tv_footer_search,
				R.id.tv_footer_wish, R.id.tv_footer_myzone }) {
			footer.append('[').append(((TextView) activity.findViewById(id)).getText()).append("] ");
		}
		System.out.println("Footer: " + footer.toString().trim());
		TextView badge = home.getView().findViewById(R.id.tv_cart_count);
		// The badge's text is printed only while it is VISIBLE.
		System.out.println("Cart badge: " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "(hidden)"));
		// Only the items of the first category are counted.
		System.out.println("Categories stored: " + categories.categories.get(0).items.size());
		System.out.println("Guide keywords stored: " + guide.recommendedKeyword.size() + " recommended, "
				+ guide.topSearches.size() + " top searches");
		System.out.println("Device registered with token: " + server.deviceToken(MallSharedPreference.getUDID(activity)));

		View screen = activity.getWindow().getDecorView();
		// The bitmap is the size of the decor view, and the class's NATIVE graphics mode makes the
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws and the run fails.
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/home-screen.png");
		// The server is stopped only after every line that reads from it.
		server.stop();
	}
}
