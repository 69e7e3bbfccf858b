package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: it only logs the views it is sent.
 */
public class Tracker {

	public void sendView(String screen) {
		Log.i(EasyTracker.TAG, "view " + screen);
	}
}
