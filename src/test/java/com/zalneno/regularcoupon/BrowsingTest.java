/*
 * Drives the browsing screens as a user does: taps start activities whose intents are fed to new
 * controllers, lists are scrolled to their end to trigger paging, and rows are read back from
 * adapters. A default ProxySelector routes every HTTP call through the local test server and logs
 * its URI, so tests can count the pages requested. One test runs its own server to shape the
 * answers, and another holds back AsyncTask work to close screens in mid-load.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalneno.regularcoupon.item.AllStoresItem;
import com.zalneno.regularcoupon.item.GridViewItem;
import com.zalneno.regularcoupon.item.ListViewItem;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The browsing screens, each started as a user starts it, on the offers web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	/**
	 * The main screen, opened afresh before each test.
	 */
	private MainActivity main;
	/** The screens this test opened, closed after it so that none goes on loading pages. */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/** The web service calls the app made in this test. */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void start() throws Exception {
		TestSupport.startServer();
		// Every URL goes to the test server as an HTTP proxy on the port in the http.proxyPort
		// system property, so the app's host names need not resolve; the selector is called from
		// whichever thread opens the connection, hence the synchronized list.
		ProxySelector.setDefault(new ProxySelector() { // the JVM's proxy setting, recording each call
			@Override
			public List<Proxy> select(URI uri) {
				calls.add(uri.toString());
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort"))));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		main = opened(MainActivity.class, null);
	}

	@After
	public void close() {
		screens.forEach(s -> s.pause().stop().destroy());
	}

	/** Waits until the list or grid has shown n rows for ten steps, scrolling to its end meanwhile so that it loads more. */
	private static void waitRows(Activity activity, int id, int n) {
		// An array so the lambda can change the count; it drops to 0 whenever the row count
		// differs from n, so a list that briefly holds n and then grows does not settle.
		int[] steady = { 0 };
		TestSupport.waitFor(() -> {
			AbsListView list = (AbsListView) activity.findViewById(id);
			// The screen may not have built its list or set its adapter yet; keep polling.
			if (list == null || list.getAdapter() == null) {
				return false;
			}
			// Selecting the last row scrolls it into view, which makes a paging list ask for its
			// next page.
			if (list.getLastVisiblePosition() < list.getCount() - 1) {
				list.setSelection(list.getCount() - 1);
			}
			steady[0] = list.getCount() == n ? steady[0] + 1 : 0;
			// True only after eleven polls in a row at n, so a further page that arrives within
			// them resets the count.
			return steady[0] > 10;
		});
	}

	/**
	 * Scrolls the list or grid to the end of its first page and lays it out at once, so that it asks
	 * for the next page: the page's rows may reach the adapter only when the main thread runs.
	 */
	private static void endNow(Activity activity, int id) {
		// The first page holds 10 rows in these tests; row 9 below is its last.
		TestSupport.waitFor(() -> activity.findViewById(id) != null && ((AbsListView) activity.findViewById(id)).getCount() == 10);
		AbsListView list = (AbsListView) activity.findViewById(id);
		list.setSelection(9);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// No main-thread work has run since the request, so the adapter must still hold exactly 10
		// rows.
		assertEquals("rows reached the adapter off the main thread", 10, list.getAdapter().getCount());
	}

	private long calls(String part) {
		// Streaming a synchronized list needs its lock held, since the proxy selector may add to
		// it from another thread.
		synchronized (calls) {
			return calls.stream().filter(c -> c.contains(part)).count();
		}
	}

	private static void tap(AdapterView<?> list, int position) {
		// getChildAt counts only the views on screen, so the position is made relative to the
		// first visible row; the row must be in view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Opens the activity that the last tap on the screen from started. */
	private <T extends Activity> T opened(Class<T> type, Activity from) {
		// getNextStartedActivity hands over, and removes, the intent the earlier screen started;
		// with a null from the activity gets a default intent.
		ActivityController<T> screen = Robolectric.buildActivity(type, from == null ? null : shadowOf(from).getNextStartedActivity());
		screens.add(screen);
		return screen.setup().get();
	}

	private static ListViewItem row(Activity activity, int position) {
		return (ListViewItem) ((ListView) activity.findViewById(R.id.listView)).getAdapter().getItem(position);
	}

	private static String title(Activity activity) {
		return String.valueOf(((SherlockActivity) activity).getSupportActionBar().getTitle());
	}

	@Test
	public void topStoreTapOpensItsCouponsWhichLoadMoreAtTheEnd() {
		AdapterView<?> stores = (AdapterView<?>) main.findViewById(R.id.gridViewBrands);
		waitRows(main, R.id.gridViewBrands, 12);
		// Counts arrive as Strings and are parsed; each pair i-1, i must be in non-increasing
		// order.
		for (int i = 1; i < 12; i++) {
			assertTrue(Integer.parseInt(((GridViewItem) stores.getItemAtPosition(i - 1)).getCount())
					>= Integer.parseInt(((GridViewItem) stores.getItemAtPosition(i)).getCount()));
		}
		tap(stores, 0);
		OnClickActivity coupons = opened(OnClickActivity.class, main);
		// endNow forces the request for page two; waitRows then waits for the total to settle at
		// 12.
		endNow(coupons, R.id.listView);
		waitRows(coupons, R.id.listView, 12);
		assertEquals("Bank Offers", title(coupons));
		assertEquals("101", row(coupons, 0).getPostId());
		assertEquals("112", row(coupons, 11).getPostId());
	}

	@Test
	public void categoriesPageOnScrollAndTapOpensCategoryCoupons() {
		main.findViewById(R.id.categories).performClick();
		endNow(main, R.id.gridViewCategories);
		waitRows(main, R.id.gridViewCategories, 12);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridViewCategories);
		assertEquals("Categories", String.valueOf(main.getSupportActionBar().getTitle()));
		assertEquals("mens-wear", ((GridViewItem) grid.getItemAtPosition(0)).getSlug());
		assertEquals("cashback-offers", ((GridViewItem) grid.getItemAtPosition(1)).getSlug());
		assertEquals("kids", ((GridViewItem) grid.getItemAtPosition(11)).getSlug());
		tap(grid, 11);
		OnClickActivity kids = opened(OnClickActivity.class, main);
		// An empty category shows no rows, so this waits for the adapter instead of a row count.
		TestSupport.waitFor(() -> ((ListView) kids.findViewById(R.id.listView)).getAdapter() != null);
		assertEquals("kids", title(kids));
		assertEquals("No Coupons available for \n kids.", ((TextView) kids.findViewById(android.R.id.empty)).getText().toString());
		tap(grid, 0);
		OnClickActivity mens = opened(OnClickActivity.class, main);
		waitRows(mens, R.id.listView, 13);
		assertEquals("mens-wear", title(mens));
		assertEquals("122", row(mens, 11).getPostId());
		assertEquals("Not availlable", row(mens, 11).getPostContent());
		// 13 rows came from exactly two page requests, 10 plus 3, so no request is made after the
		// short page.
		assertEquals(2, calls("category=mens-wear&start="));
	}

	@Test
	public void allStoresLoadMoreAtTheEndAndTapOpensStoreCouponsTitled() {
		main.findViewById(R.id.allStores).performClick();
		AllStoresActivity all = opened(AllStoresActivity.class, main);
		endNow(all, R.id.listView);
		waitRows(all, R.id.listView, 12);
		ListView list = (ListView) all.findViewById(R.id.listView);
		assertEquals("Bank Offers", ((AllStoresItem) list.getItemAtPosition(0)).getAllStoresName());
		assertEquals("Zomato", ((AllStoresItem) list.getItemAtPosition(11)).getAllStoresName());
		tap(list, 0);
		OnClickActivity coupons = opened(OnClickActivity.class, all);
		waitRows(coupons, R.id.listView, 12);
		assertEquals("Bank Offers", title(coupons));
	}

	@Test
	public void todaysTop20ShowsTwentyCoupons() {
		main.findViewById(R.id.todaysTop20).performClick();
		TodaysTop20Activity top = opened(TodaysTop20Activity.class, main);
		waitRows(top, R.id.listView, 20);
		assertEquals("SBI Card: 15% Cashback on Jeans", row(top, 0).getPostTitle());
		// The row tap happens offline; going back online before the retry click lets the reload
		// reach the server.
		TestSupport.setOnline(false);
		tap((ListView) top.findViewById(R.id.listView), 0);
		TestSupport.setOnline(true);
		top.findViewById(R.id.btnRetrive).performClick();
		// The reload adds no rows at once; waitRows then checks that the count settles at 20
		// again.
		assertEquals("rows reached the adapter off the main thread", 20,
				((ListView) top.findViewById(R.id.listView)).getAdapter().getCount());
		waitRows(top, R.id.listView, 20);
	}

	@Test
	public void storesAndCategoriesWithoutACountStillShowInCountOrder() throws IOException {
		// Port 0 takes a free port, so this server never clashes with the shared one.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			// A later page (start= other than 0) gets an empty list, which ends paging; every
			// other request, including one with no query (valueOf gives "null"), gets B without a
			// count and A with count 3.
			byte[] body = (query.contains("start=") && !query.contains("start=0") ? "{\"data\":[]}"
					: "{\"data\":[{\"store_name\":\"B\",\"slug\":\"b\"},"
							+ "{\"store_name\":\"A\",\"slug\":\"a\",\"count\":\"3\"}]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Replaces the recording selector for the rest of this test, so calls() sees nothing here.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", server.getAddress().getPort())));
		try {
			main.findViewById(R.id.categories).performClick();
			waitRows(main, R.id.gridViewCategories, 2);
			AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridViewCategories);
			// A comes first although B was sent first, so items without a count go after those
			// with one; categories are identified by slug.
			assertEquals("a", ((GridViewItem) grid.getItemAtPosition(0)).getSlug());
			main.findViewById(R.id.stores).performClick();
			waitRows(main, R.id.gridViewBrands, 2);
			AdapterView<?> stores = (AdapterView<?>) main.findViewById(R.id.gridViewBrands);
			assertEquals("A", ((GridViewItem) stores.getItemAtPosition(0)).getName());
			// The store without a count is still listed, and its count holds the string asserted
			// here.
			assertEquals("TAG_COUNT", ((GridViewItem) stores.getItemAtPosition(1)).getCount());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void screensLeftWhileLoadingCloseTheirDialogAndDropTheirResult() {
		List<Runnable> loads = new ArrayList<>();
		// AsyncTask work is collected instead of run, so each screen is still loading when it is
		// destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "shoes");
		for (ActivityController<?> screen : List.of(Robolectric.buildActivity(MainActivity.class),
				Robolectric.buildActivity(SearchResultOnClickActivity.class, search))) {
			screen.setup();
			// Each screen opens a dialog during setup, and destroying the screen must close it.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			screen.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// The held loads run only after both screens are gone, so their results arrive for
		// destroyed activities; the test passes if nothing throws, and the final wait gives the
		// main thread a turn to deliver them.
		loads.forEach(Runnable::run);
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void drawerOfferListsLoadMoreAtTheirEnd() {
		ListView drawer = (ListView) main.findViewById(android.R.id.list);
		String[] titles = { "New Coupons", "Bank Offers", "SignUp Offers", "CashBack Offers", "Men Fashion", "Women Fashion" };
		int[] totals = { 18, 12, 3, 5, 13, 4 };
		// Page requests per list, matched in URLs by the strings in calls; e.g. 18 new coupons
		// take 2 requests, while 3 sign-up offers take 1.
		int[] pages = { 2, 2, 1, 1, 2, 1 };
		// This local array hides the calls field, but calls(calls[i]) still reaches the method,
		// since Java looks up methods apart from variables.
		String[] calls = { "newcoupon.php", "storename=bankoffer", "signup-offers", "cashback-offers", "mens-wear", "womens-wear" };
		String[] lastIds = { "103", "112", "128", "129", "123", "128" };
		for (int i = 0; i < 6; i++) {
			// Drawer rows 4 to 9 are the six offer lists, in the order of titles.
			tap(drawer, 4 + i);
			waitRows(main, R.id.listView, totals[i]);
			assertEquals(titles[i], String.valueOf(main.getSupportActionBar().getTitle()));
			assertEquals(titles[i], lastIds[i], row(main, totals[i] - 1).getPostId());
			assertEquals(titles[i], pages[i], calls(calls[i]));
		}
		// Row 2 brings the categories grid back onto the main screen.
		tap(drawer, 2);
		waitRows(main, R.id.gridViewCategories, 12);
		assertEquals("Categories", String.valueOf(main.getSupportActionBar().getTitle()));
	}
}
