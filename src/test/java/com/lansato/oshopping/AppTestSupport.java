package com.lansato.oshopping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lansato.shopserver.ShopServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * What the tests and the start share: the shop server stand-in on this machine, the remote config
 * that points the app at it, and waiting on the main looper for the app's network answers.
 */
public final class AppTestSupport {

	/**
	 * One server for the whole JVM, shared by every test that runs in it.
	 */
	private static ShopServer server;

	private AppTestSupport() {
	}

	/**
	 * Starts the server once per JVM, trusts its key and publishes its host as a previous run's
	 * fetched remote config would have left it.
	 */
	public static synchronized ShopServer server() throws Exception {
		if (server == null) {
			server = ShopServer.start();
		}
		// Applied on every call, not just the first, so each test gets the trust and config even
		// when the server is already running.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
		for (String key : new String[] { "domain_real", "domain_staging", "domain_dev" }) {
			// All three environments point at the server, so whichever one the app picks reaches
			// it.
			FirebaseRemoteConfig.publish(key, server.getHost());
		}
		for (String key : new String[] { "cookie_domain_real", "cookie_domain_staging", "cookie_domain_dev" }) {
			FirebaseRemoteConfig.publish(key, "127.0.0.1");
		}
		FirebaseRemoteConfig.publish("remote_config_enable", "YES");
		// The fetch and activation make the published values the ones the app reads.
		FirebaseRemoteConfig.getInstance().fetch(0);
		FirebaseRemoteConfig.getInstance().activateFetched();
		return server;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock limit of ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Runs the work already posted to the main thread, such as network answers delivered
			// there.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives background threads real time to produce their answers.
			Thread.sleep(20);
		}
	}

	/** Lets the main looper's clock run on, firing what was posted with a delay. */
	public static void idleFor(long millis) {
		// Only the looper's own clock moves on; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
