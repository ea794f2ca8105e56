/*
 * Drives search from each screen's action bar against the offers web service and checks the
 * results screen it opens and the coupon details behind its first row. Robolectric answers no
 * searchable activity, so the Searchables shadow, registered by @Config for this class only,
 * builds the SearchableInfo from the manifest's meta-data. searchBox taps the search icon and
 * finds the SearchView, open builds the activity the last screen started and waits for its rows,
 * and tapFirst follows the first row to CouponDetailsActivity and its code button's link.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.Searchables.class)
public class SearchTest {

	/**
	 * Robolectric's SearchManager knows no searchable activity. This one answers as the system does:
	 * the caller's "android.app.default_searchable" activity, read with its "android.app.searchable" xml.
	 */
	@Implements(SearchManager.class)
	public static class Searchables {
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName caller) throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			PackageManager pm = context.getPackageManager();
			// An activity without meta-data has a null metaData bundle, so this line throws for a
			// caller that names no searchable target.
			String target = pm.getActivityInfo(caller, PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
			// The target is appended to the package name, so it must start with a dot:
			// ".SearchResultsActivity" becomes "com.zalneno.regularcoupon.SearchResultsActivity".
			ComponentName name = new ComponentName(caller.getPackageName(), caller.getPackageName() + target);
			// Parses the xml resource that the target names under android.app.searchable.
			XmlPullParser xml = pm.getActivityInfo(name, PackageManager.GET_META_DATA).loadXmlMetaData(pm, "android.app.searchable");
			// getActivityMetaData is SearchableInfo's hidden static parser, reached through
			// reflection because it is not public API.
			return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData", ClassParameter.from(Context.class, context),
					ClassParameter.from(XmlPullParser.class, xml), ClassParameter.from(ComponentName.class, name));
		}
	}

	static SearchView find(View v) {
		if (v instanceof SearchView) {
			return (SearchView) v;
		}
		// Depth-first: the first SearchView in child order wins, and a view that is not a
		// ViewGroup ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SearchView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the search icon of the screen's action bar; returns the search box it opens. */
	static SearchView searchBox(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// The search item's view may not exist yet, so it is waited for before the tap.
		TestSupport.waitFor(() -> decor.findViewById(R.id.action_search) != null);
		decor.findViewById(R.id.action_search).performClick();
		return find(decor);
	}

	/** Starts the activity the screen started last and waits for its list. */
	static <T extends Activity> T open(Activity from, Class<T> type, int rows) {
		// Takes and removes the intent the screen started last, so each call consumes one started
		// screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// With rows at 0 only the adapter is waited for, which lets an empty result pass.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return screen;
	}

	/** Taps the first result and checks the details it opens and where its code button leads. */
	static void tapFirst(Activity results, String title, String codeButton, String link) {
		ListView list = (ListView) results.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The details screen is built from the intent the row tap started.
		Activity d = Robolectric.buildActivity(CouponDetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
		assertEquals(title, ((TextView) d.findViewById(R.id.coupon_title)).getText().toString());
		assertEquals(codeButton, ((TextView) d.findViewById(R.id.coupon_code1)).getText().toString());
		d.findViewById(R.id.coupon_code1).performClick();
		// The code button must start an activity whose data is the coupon's link.
		assertEquals(link, shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void mainSearchListsMatchesAndOpensDetails() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchView box = searchBox(main);
		box.setQuery("Umbrella", true);
		SearchResultsActivity results = open(main, SearchResultsActivity.class, 1);
		assertEquals("Umbrella", results.getSupportActionBar().getTitle());
		ListView list = (ListView) results.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("VALID TILL 31 OCT", ((TextView) list.getChildAt(0).findViewById(R.id.pexpires)).getText().toString());
		tapFirst(results, "Amazon: Folding Umbrella at Rs 199", "Click to Revel", "http://go.offers.example/out/115");
		// no match: the empty text
		box.setQuery("zzz", true);
		// The same search box is reused; a query with no match still opens a results screen, and
		// rows 0 waits only for its adapter.
		results = open(main, SearchResultsActivity.class, 0);
		TextView empty = (TextView) results.findViewById(android.R.id.empty);
		assertEquals(0, ((ListView) results.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("No Coupons available for \n zzz.", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void otherScreensSearchIntoTheirOwnResults() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.allStores).performClick();
		Activity allStores = open(main, AllStoresActivity.class, 1);
		main.findViewById(R.id.todaysTop20).performClick();
		Activity top20 = open(main, TodaysTop20Activity.class, 1);
		GridView stores = (GridView) main.findViewById(R.id.gridViewBrands);
		// performItemClick needs the first grid cell laid out, so the grid's children are waited
		// for, not only its adapter.
		TestSupport.waitFor(() -> stores.getChildCount() > 0);
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		Activity store = open(main, OnClickActivity.class, 1);
		Activity[] screens = { allStores, top20, store };
		Class<?>[] results = { SearchResultAllStoresActivity.class, SearchReasultTodayTop20Activity.class, SearchResultOnClickActivity.class };
		for (int i = 0; i < screens.length; i++) {
			searchBox(screens[i]).setQuery("shoes", true);
			// asSubclass gives a SherlockActivity type, so the generic open returns a screen with
			// getSupportActionBar.
			SherlockActivity found = open(screens[i], results[i].asSubclass(SherlockActivity.class), 5);
			assertEquals("shoes", found.getSupportActionBar().getTitle());
			assertEquals(5, ((ListView) found.findViewById(R.id.listView)).getAdapter().getCount());
			// Every search screen returns the same first "shoes" offer, so one expectation covers
			// all three.
			tapFirst(found, "HDFC Card: 10% Off on Men's Shoes", "HDFC10\n Click to Revel", "http://go.offers.example/out/101");
		}
	}
}
