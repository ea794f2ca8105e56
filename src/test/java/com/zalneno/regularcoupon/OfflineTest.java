/*
 * Checks each screen started with the network off: it must show the no-data text and an internet
 * alert that has a window token, and, where it has Retry, show them again after Retry offline and
 * load rows after Retry online. offlineThenRetry leaves the network off at its end, so the next
 * screen also starts offline. The second test first reaches the other screens online to collect
 * the intents that start them, then replays each one offline.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/** Checks the offline screen in root: the no-data text and the alert, shown in the screen's window. */
	private static void offline(View root, int emptyId) {
		TextView empty = (TextView) root.findViewById(emptyId);
		assertEquals(root.getContext().getString(R.string.no_data), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You are not seems to connected with internet!!!", shadowOf(alert).getMessage());
		assertNotNull("a device refuses an alert with no window token", alert.getWindow().getAttributes().token);
		// Clearing the latest alert makes the next check prove that a new alert was shown, not
		// this one.
		ShadowAlertDialog.reset();
	}

	/**
	 * Checks the offline screen in root (no-data text, alert, Retry), taps Retry while still offline
	 * and checks it again, then taps Retry with the network back and waits for the loaded rows.
	 */
	private static void offlineThenRetry(View root, int emptyId, int listId) {
		View retry = root.findViewById(R.id.btnRetrive);
		assertEquals(View.VISIBLE, retry.getVisibility());
		offline(root, emptyId);
		retry.performClick();
		// Retry with the network still off must bring back the no-data text and raise a fresh
		// alert.
		offline(root, emptyId);
		TestSupport.setOnline(true);
		retry.performClick();
		AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		// Waits only for an adapter, then demands that it holds rows.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertTrue(list.getAdapter().getCount() > 0);
		TestSupport.setOnline(false);
	}

	@Test
	public void mainScreensOfflineThenRetry() throws Exception {
		TestSupport.startServer();
		TestSupport.setOnline(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = activity.findViewById(R.id.content_frame);
		offlineThenRetry(content, android.R.id.empty, R.id.gridViewBrands);
		ListView drawer = (ListView) activity.findViewById(android.R.id.list);
		// Row 2 opens the categories grid and rows 4 to 9 an offer list, all inside the same
		// content frame.
		for (int row : new int[] {2, 4, 5, 6, 7, 8, 9}) {
			drawer.performItemClick(null, row, row);
			shadowOf(Looper.getMainLooper()).idle();
			offlineThenRetry(content, android.R.id.empty, row == 2 ? R.id.gridViewCategories : R.id.listView);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void otherScreensOfflineThenRetry() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView stores = (GridView) main.findViewById(R.id.gridViewBrands);
		TestSupport.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
		main.findViewById(R.id.allStores).performClick();
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// screen started.
		Intent allStores = shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.todaysTop20).performClick();
		Intent top20 = shadowOf(main).getNextStartedActivity();
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "shoes");
		// Index 2 is the intent the store tap started; indexes 3 to 6 are the four search results
		// screens, all given the same "shoes" search.
		Intent[] screens = {allStores, top20, shadowOf(main).getNextStartedActivity(),
				new Intent(search).setClass(main, SearchResultsActivity.class),
				new Intent(search).setClass(main, SearchResultAllStoresActivity.class),
				new Intent(search).setClass(main, SearchReasultTodayTop20Activity.class),
				new Intent(search).setClass(main, SearchResultOnClickActivity.class)};
		TestSupport.setOnline(false);
		for (int i = 0; i < screens.length; i++) {
			// Each screen is built from its intent's class name, with that intent, so it starts as
			// the app would start it.
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
					screens[i].getComponent().getClassName()), screens[i]).setup().get();
			View root = activity.getWindow().getDecorView();
			if (i == 2) {
				// OnClickActivity reads the network once and has no Retry.
				offline(root, android.R.id.empty);
			} else {
				// The all stores screen, index 0, shows its no-data text in txtEmpty instead of
				// android.R.id.empty.
				offlineThenRetry(root, i == 0 ? R.id.txtEmpty : android.R.id.empty, R.id.listView);
			}
		}
	}
}
