/*
 * Starts MainActivity against the offers web service and checks its first screen: 19 drawer rows
 * with a section header first, the "Store" title, and the stores grid once its 12 items have
 * loaded.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.regularcoupon.item.EntryItem;
import com.zalneno.regularcoupon.item.GridViewItem;
import com.zalneno.regularcoupon.item.SectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsDrawerAndStores() throws Exception {
		TestSupport.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(19, drawer.getAdapter().getCount());
		assertEquals("Main Category", ((SectionItem) drawer.getAdapter().getItem(0)).getTitle());
		assertEquals("Stores", ((EntryItem) drawer.getAdapter().getItem(1)).title);
		assertEquals("Store", activity.getSupportActionBar().getTitle());
		final GridView stores = (GridView) activity.findViewById(R.id.gridViewBrands);
		// The grid fills only after the load's result runs on the main looper.
		TestSupport.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 12);
		assertEquals("Bank Offers", ((GridViewItem) stores.getAdapter().getItem(0)).getName());
		// getChildAt(0) exists only after layout, which waitFor allows by idling once more after
		// the count reaches 12.
		assertEquals("Bank Offers", ((TextView) stores.getChildAt(0).findViewById(R.id.video_item_label)).getText());
	}
}
