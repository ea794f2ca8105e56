/*
 * Drives the drawer's offer lists against the offers web service: start installs a ProxySelector
 * that records every address asked for in calls and, once failing is null, sends the next address
 * ending in "=1" to a dead proxy. open clicks a drawer row and checks its first page, toEnd fakes
 * a scroll to the end, and waitRows repeats that until the row count settles. Drawer rows 4 to 9
 * map to TOTALS indexes 0 to 5.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.costum.android.widget.LoadMoreListView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The drawer's offer lists (rows 4 to 9): paging, Retry, a failed page and leaving while the first page loads. */
@RunWith(RobolectricTestRunner.class)
public class DrawerListsTest {

	/** Rows of each list in all, by drawer row 4 to 9; the first page holds up to 10. */
	private static final int[] TOTALS = { 18, 12, 3, 5, 13, 4 };
	/** The drawer rows whose lists have a second page. */
	private static final int[] PAGED = { 4, 5, 8 };

	private MainActivity main;
	private final ProxySelector proxies = ProxySelector.getDefault();
	/** The web service calls the app made in this test. */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/** The second page address that failed once; null while the next second page asked for is to fail. */
	private String failing = "none";

	@Before
	public void start() throws Exception {
		TestSupport.startServer();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				calls.add(uri.toString());
				boolean fail = failing == null && uri.toString().endsWith("=1");
				if (fail) {
					failing = uri.toString();
				}
				// A failing request goes to a proxy on port 1; all others go to the port
				// startServer put in http.proxyPort, and if that property were unset, unboxing its
				// null Integer here would throw.
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", fail ? 1 : Integer.getInteger("http.proxyPort"))));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void close() throws Exception {
		ProxySelector.setDefault(proxies);
		// Reinstalls the thread-joining executor in case a test left another in place, and the
		// network goes back on for tests that left it off.
		TestSupport.startServer();
		TestSupport.setOnline(true);
	}

	private LoadMoreListView list() {
		return (LoadMoreListView) main.findViewById(R.id.listView);
	}

	private static int count(ListView list) {
		// Returning -1 when there is no adapter keeps a wait for a count above zero from passing
		// early.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Opens the drawer row and waits for its first page. */
	private LoadMoreListView open(int row) {
		((ListView) main.findViewById(android.R.id.list)).performItemClick(null, row, row);
		TestSupport.waitFor(() -> count(list()) > 0);
		assertEquals(Math.min(10, TOTALS[row - 4]), count(list()));
		return list();
	}

	/** Scrolls the list away from its end and back to it, so that it asks for more. */
	private static void toEnd(LoadMoreListView list) {
		// With 0 + 1 rows in view the list is short of its end, which resets its loadedAtCount;
		// the second call, with all rows in view, then counts as a new end and calls onLoadMore.
		list.onScroll(list, 0, 1, list.getCount());
		list.onScroll(list, 0, list.getCount(), list.getCount());
	}

	/** Scrolls to the end until the list shows n rows for ten steps. */
	private static void waitRows(LoadMoreListView list, int n) {
		int[] steady = { 0 };
		TestSupport.waitFor(() -> {
			toEnd(list);
			// The count must equal n on eleven polls in a row, each after a fresh scroll to the
			// end, so rows still arriving reset the streak; row 8 expects 13: 10, then 3 more.
			steady[0] = list.getCount() == n ? steady[0] + 1 : 0;
			return steady[0] > 10;
		});
	}

	@Test
	public void nextPageReachesTheAdapterOnlyOnTheMainThread() {
		for (int row : PAGED) {
			LoadMoreListView list = open(row);
			toEnd(list); // the page's background part has run; its result waits in the main looper
			// Still 10: the new rows reach the adapter only when the main looper runs the page's
			// result.
			assertEquals(10, count(list));
			waitRows(list, TOTALS[row - 4]);
		}
	}

	@Test
	public void retryReloadsTheFirstPageAndLoadMoreGoesOn() {
		// New Coupons checks the network at a tap and shows Retry.
		LoadMoreListView list = open(4);
		TestSupport.setOnline(false);
		list.performItemClick(list.getChildAt(0), 0, 0);
		toEnd(list);
		TestSupport.setOnline(true);
		View retry = main.findViewById(R.id.btnRetrive);
		assertEquals(View.VISIBLE, retry.getVisibility());
		ListAdapter before = list.getAdapter();
		retry.performClick();
		assertEquals(10, count(list));
		// The reload sets a new adapter holding a fresh first page of 10, and paging from it then
		// reaches all 18 rows.
		TestSupport.waitFor(() -> list.getAdapter() != before);
		assertEquals(10, count(list));
		waitRows(list, TOTALS[0]);
		// Bank Offers checks at a tap too but has no Retry: the next tap online lets the list go on.
		LoadMoreListView bank = open(5);
		TestSupport.setOnline(false);
		bank.performItemClick(bank.getChildAt(0), 0, 0);
		toEnd(bank);
		TestSupport.setOnline(true);
		bank.performItemClick(bank.getChildAt(0), 0, 0);
		waitRows(bank, TOTALS[1]);
	}

	@Test
	public void failedPageIsAskedForAgain() {
		for (int row : PAGED) {
			failing = null;
			LoadMoreListView list = open(row);
			toEnd(list);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(10, count(list));
			waitRows(list, TOTALS[row - 4]);
			// Two calls to the failed address: the failure and the retry that loaded the rows;
			// failing::equals binds the address stored by the failure.
			assertEquals(2, calls.stream().filter(failing::equals).count());
		}
	}

	@Test
	public void leavingWhileTheFirstPageLoadsNeitherCrashesNorLeavesItsDialog() throws Exception {
		List<Runnable> held = new ArrayList<>();
		// Background parts are held here instead of run, so every row's first page stays loading.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ListView drawer = (ListView) main.findViewById(android.R.id.list);
		for (int row = 4; row < 10; row++) {
			// The dialog shown before this tap is the previous row's progress dialog; row 4 has no
			// earlier offer list to leave.
			Dialog loading = ShadowDialog.getLatestDialog();
			drawer.performItemClick(null, row, row);
			shadowOf(Looper.getMainLooper()).idle();
			if (row > 4) {
				assertFalse(loading.isShowing()); // the left list's progress dialog
			}
		}
		TestSupport.startServer();
		// Runs the six held loads on this thread after every screen but row 9's was left; the wait
		// needs row 9's 4 rows, so the late results must land without a crash.
		held.forEach(Runnable::run);
		TestSupport.waitFor(() -> count(list()) == 4);
	}
}
