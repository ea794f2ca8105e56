/*
 * Stand-in for the push service's client (com.arellomobile.android.push): there is no push server
 * here, so start-up and registration do nothing. Messages reach the app as broadcasts, which the
 * receivers beside this class hand on.
 */
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	public static synchronized PushManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void onStartup(Context context) {
	}

	public void registerForPushNotifications() {
	}
}
