/*
 * Opens coupon details the way the app does, passing a ListViewItem under the category_arraylist
 * extra, and checks the texts shown, the code button and the share text. Helpers reach the list
 * through the main screen's Today's Top 20 entry, read the intents Robolectric records as started,
 * and unwrap chooser intents.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.regularcoupon.item.ListViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest {

	/** Taps Today's Top 20 on the main screen and waits for its list. */
	static Activity top20() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.todaysTop20).performClick();
		Activity top = Robolectric.buildActivity(TodaysTop20Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits for a laid-out child, not just adapter rows, because the first test taps
		// getChildAt(0).
		TestSupport.waitFor(() -> ((ListView) top.findViewById(R.id.listView)).getChildCount() > 0);
		return top;
	}

	static Activity details(Intent intent) {
		return Robolectric.buildActivity(CouponDetailsActivity.class, intent).setup().get();
	}

	/** Opens the details of an item of the list, as its row tap passes it. */
	static Activity details(Activity list, ListViewItem item) {
		// Building the intent directly reaches rows far down the list that are not on screen, such
		// as positions 15 and 19.
		return details(new Intent(list, CouponDetailsActivity.class).putExtra("category_arraylist", item));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the code button; returns the address it opens. */
	static String tapCode(Activity d) {
		d.findViewById(R.id.coupon_code1).performClick();
		// Reads, and consumes, the intent the button started; the address opened is its data.
		return shadowOf(d).getNextStartedActivity().getDataString();
	}

	/** Taps Send to Friend; returns the text inside the chooser. */
	static String share(Activity d) {
		d.findViewById(R.id.coupon_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and the text to share is inside that
		// intent.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static ClipboardManager clipboard(Activity a) {
		return (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void rowTapShowsDetailsCopiesCodeAndShares() throws Exception {
		Activity top = top20();
		ListView list = (ListView) top.findViewById(R.id.listView);
		// Tapping the first on-screen row gives the intent the app itself builds, which details()
		// then starts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity d = details(shadowOf(top).getNextStartedActivity());
		assertEquals("SBI Card: 15% Cashback on Jeans", text(d, R.id.coupon_title));
		assertEquals("VALID TILL 31 DEC", text(d, R.id.coupon_pexpire));
		assertEquals("15% cashback on jeans paid with an SBI card.", text(d, R.id.coupon_content));
		// The code is followed by a newline and the fixed suffix; with no code only the suffix
		// shows, as the next test checks.
		assertEquals("SBI15\n Click to Revel", text(d, R.id.coupon_code1));
		assertEquals("http://go.offers.example/out/103", tapCode(d));
		// The tap also copies the bare code, without the suffix, to the clipboard.
		assertEquals("SBI15", clipboard(d).getPrimaryClip().getItemAt(0).getText().toString());
		// Sections are joined by newline, space, newline: title, code, expiry, content, link, then
		// the app's share line.
		assertEquals("SBI Card: 15% Cashback on Jeans\n \nThe Code is :SBI15\n \nVALID TILL 31 DEC\n \n"
				+ "15% cashback on jeans paid with an SBI card.\n \nThe Link is : http://go.offers.example/out/103"
				+ "\n \nShare via: share.example/app", share(d));
	}

	@Test
	public void badgeCodeButtonAndShareCases() throws Exception {
		Activity top = top20();
		ListView list = (ListView) top.findViewById(R.id.listView);
		// 115: no code; the button only opens the link
		Activity d = details(top, (ListViewItem) list.getItemAtPosition(3));
		assertEquals("Click to Revel", text(d, R.id.coupon_code1));
		assertEquals("http://go.offers.example/out/115", tapCode(d));
		// With no code, nothing is copied.
		assertFalse(clipboard(d).hasPrimaryClip());
		String shared = share(d);
		assertFalse(shared.contains("The Code is"));
		assertTrue(shared.contains("\n \nVALID TILL 31 OCT\n \n") && shared.contains("The Link is : http://go.offers.example/out/115"));
		// 107: link "NULL"; the button opens the url, the share text names code and url
		ListViewItem item = (ListViewItem) list.getItemAtPosition(15);
		d = details(top, item);
		assertEquals("VALID TILL 31 MAR", text(d, R.id.coupon_pexpire));
		assertEquals("http://bankoffer.example/deal/107", tapCode(d));
		shared = share(d);
		assertTrue(shared.contains("The Code is :HSBC12") && shared.contains("The Url is: http://bankoffer.example/deal/107"));
		assertFalse(shared.contains("The Link is"));
		// no code and no link
		item.setCode("NULL");
		shared = share(details(top, item));
		assertFalse(shared.contains("The Code is"));
		assertTrue(shared.contains("The Url is: http://bankoffer.example/deal/107"));
		// 106: expired
		assertEquals("Expired but may be work", text(details(top, (ListViewItem) list.getItemAtPosition(19)), R.id.coupon_pexpire));
	}
}
