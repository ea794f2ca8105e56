/*
 * Prints MainActivity's first screen, as run against the offers web service, instead of asserting
 * on it: its title, the drawer rows, the three buttons' labels and each store with its coupon
 * count. It waits only for the stores grid to have an adapter, so the printout shows whatever that
 * first load delivered.
 */
package com.zalneno.regularcoupon;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zalneno.regularcoupon.item.EntryItem;
import com.zalneno.regularcoupon.item.GridViewItem;
import com.zalneno.regularcoupon.item.Item;
import com.zalneno.regularcoupon.item.SectionItem;
import com.zalneno.regularcoupon.parser.JSONUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity in Robolectric, on the offers web service stand-in, and prints what
 * its first screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView stores = (GridView) activity.findViewById(R.id.gridViewBrands);
		TestSupport.waitFor(() -> stores.getAdapter() != null);
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListAdapter drawer = ((android.widget.ListView) activity.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < drawer.getCount(); i++) {
			Item item = (Item) drawer.getItem(i);
			// Section rows print as headers and entries indented; the entry whose index equals
			// JSONUrl.lastPosition is marked current.
			System.out.println(item.isSection() ? "Drawer: " + ((SectionItem) item).getTitle()
					: "  " + ((EntryItem) item).title + (i == JSONUrl.lastPosition ? "  (current)" : ""));
		}
		System.out.println("Stores screen: " + label(activity, R.id.todaysTop20) + " | "
				+ label(activity, R.id.allStores) + " | " + label(activity, R.id.categories));
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			GridViewItem store = (GridViewItem) stores.getAdapter().getItem(i);
			System.out.println("  " + store.getName() + " (" + store.getCount() + " coupons)");
		}
	}

	/**
	 * Casts to Button, so each of the three ids passed in must name a Button.
	 */
	private static CharSequence label(MainActivity activity, int buttonId) {
		return ((Button) activity.findViewById(buttonId)).getText();
	}
}
