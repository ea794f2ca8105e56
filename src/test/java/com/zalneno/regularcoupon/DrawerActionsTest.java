/*
 * Checks the drawer's action rows: each tap goes through the drawer ListView, and the test reads
 * the intent it started, the action bar title and any toast or alert. One test makes intents fail
 * to resolve so that the rate fallbacks run; another starts offline, where every action must show
 * the no-connection alert instead of starting anything.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.zalneno.regularcoupon.parser.JSONUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

	/**
	 * Web address of the app's store page; it is the text that gets shared and the page that rate
	 * falls back to.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.zalneno.regularcoupon";

	private MainActivity start() throws Exception {
		TestSupport.startServer();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps drawer row i and returns the activity started by it, or null. */
	private static Intent tap(MainActivity activity, int i) {
		ListView drawer = (ListView) activity.findViewById(android.R.id.list);
		// getView(i, null, drawer) builds the row afresh, so rows beyond the visible ones, up to
		// 18, can be tapped.
		drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void drawerActionsOpenTheirApps() throws Exception {
		MainActivity activity = start();
		Intent share = tap(activity, 11);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(STORE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Share Regular Coupon", activity.getSupportActionBar().getTitle());
		// Rate first tries the market scheme.
		assertEquals(Uri.parse("market://details?id=com.zalneno.regularcoupon"), tap(activity, 12).getData());
		assertEquals("Rate Regular Coupon", activity.getSupportActionBar().getTitle());
		// Row 13 starts nothing and keeps the previous title.
		assertNull(tap(activity, 13));
		assertEquals("Rate Regular Coupon", activity.getSupportActionBar().getTitle());
		// Contact also goes through a chooser; the mail intent inside holds the address.
		Intent mail = (Intent) tap(activity, 15).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@coupons.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Contact Us", activity.getSupportActionBar().getTitle());
		String[] urls = {JSONUrl.aboutUsUrl, JSONUrl.termsAndConditionUrl, JSONUrl.privacyPolicyUrl};
		String[] titles = {"About Us", "Terms and Conditions", "Privacy policy"};
		for (int i = 0; i < 3; i++) {
			Intent browser = tap(activity, 16 + i);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(Uri.parse(urls[i]), browser.getData());
			assertEquals(titles[i], activity.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void rateFallsBackToWebPageThenToast() throws Exception {
		MainActivity activity = start();
		// With this on, starting an intent that no activity can handle throws
		// ActivityNotFoundException, as on a device, so both the market intent and the web page
		// fail here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(activity, 12));
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
		// Registering a browser for exactly the web-page intent lets only the fallback resolve.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
		assertEquals(Uri.parse(STORE), tap(activity, 12).getData());
	}

	@Test
	public void drawerActionsOfflineShowTheAlert() throws Exception {
		TestSupport.setOnline(false);
		MainActivity activity = start();
		// Row 13 is left out, since it starts nothing even when online.
		for (int i : new int[] {11, 12, 15, 16, 17, 18}) {
			// Cleared for each row so that the alert checked belongs to this tap.
			ShadowAlertDialog.reset();
			assertNull(tap(activity, i));
			assertEquals("You are not seems to connected with internet!!!",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}
