/*
 * Robolectric tests of MainActivity's back key and home button, each starting the local server
 * first. The back test checks the two-second exit window from both sides, and the drawer test
 * checks that the home item shows and hides the menu frame.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	/** First presses toast and are counted under "showAd" (the stored 3 turns into the fifth); a second within 2 s leaves. */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		TestSupport.startServer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putInt("showAd", 3).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// 2.1 s pass on the paused main looper, past the window, so the next press counts as a
		// first press again: 3 became 4, and now becomes 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Cleared so that the next assertion sees a toast from the second press, not the one left
		// by the first.
		ShadowToast.reset();
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 1.5 s is inside the window, so this third press finishes the activity and is not
		// counted, leaving 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(5, prefs.getInt("showAd", 0));
	}

	@Test
	public void homeButtonOpensAndClosesTheDrawer() throws Exception {
		TestSupport.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = activity.findViewById(R.id.menu_frame);
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, menu.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, menu.getVisibility());
	}
}
