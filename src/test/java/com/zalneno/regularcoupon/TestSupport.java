/*
 * Lets tests reach the offers web service, started once per JVM and named through the
 * http.proxyHost and http.proxyPort properties, and wait for background work. startServer also
 * installs an executor that runs each background task on its own thread while the caller waits;
 * waitFor then runs the main looper until a condition holds.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import offerservice.OffersWebService;

/**
 * Points the app at the offers web service stand-in (through the JVM's HTTP proxy setting), and
 * runs the main looper until the background work a screen started has shown its result.
 */
public final class TestSupport {

	private static OffersWebService server;

	private TestSupport() {
	}

	public static synchronized void startServer() throws IOException {
		if (server == null) {
			server = OffersWebService.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// The app's background tasks run on their own thread while the main thread waits, so a task's
		// background part has finished when execute() returns, and its result waits in the main looper.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			thread.start();
			try {
				// join blocks the caller, so tasks run one at a time and execute returns only
				// after the task has finished on its thread.
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Runs the main looper until the condition holds, for at most ten seconds, then lets the screen lay out. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// idleFor advances the paused looper's clock by 20 ms and runs what falls due, so
				// posted results and delays reach the screen.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					// One more 20 ms after success lets layout and follow-up posts run before the
					// caller inspects views.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Turns the network off (false) or back on (true). */
	public static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info (null) reads as offline; online is a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
