/*
 * Feeds push payloads to MainActivity three ways: as the launch intent's PUSH_RECEIVE_EVENT extra,
 * as a PUSH_MESSAGE_RECEIVE broadcast carrying pw_data_json_string, and through newIntent. A
 * payload with a title must raise one alert titled "Message" showing that title; a payload that is
 * not JSON, or that has no title, must raise a parsing error toast.
 */
package com.zalneno.regularcoupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	private static void broadcast(String payload) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zalneno.regularcoupon.action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", payload));
		// Broadcast delivery runs on the main looper, so the looper is idled before any check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks that exactly one "Message" dialog is showing, with this text, and dismisses it. */
	private static void assertMessage(String text) {
		List<String> shown = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && "Message".equals(shadowOf((AlertDialog) dialog).getTitle())) {
				shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
				// Dismissing each match lets the next check see only dialogs raised after this
				// one.
				dialog.dismiss();
			}
		}
		// Comparing with a one-entry list fails both when no dialog showed and when the message
		// showed twice.
		assertEquals(List.of(text), shown);
	}

	@Test
	public void pushMessageShowsItsTitle() throws Exception {
		TestSupport.startServer();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"Launch deal\"}")).setup();
		assertMessage("Launch deal");
		broadcast("{\"title\":\"Big sale\"}");
		assertMessage("Big sale");
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"New deal\"}"));
		assertMessage("New deal");
	}

	@Test
	public void badPayloadShowsParsingError() throws Exception {
		TestSupport.startServer();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		broadcast("not json");
		assertEquals("Error in message parsing!!", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the next assertion proves that the second payload raised its own.
		ShadowToast.reset();
		controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"text\":\"no title\"}"));
		assertEquals("Error in message parsing!!", ShadowToast.getTextOfLatestToast());
	}
}
