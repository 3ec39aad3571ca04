/*
 * A plain stand-in for the analytics service, which cannot be had here. It logs each event and
 * sends nothing.
 */
package com.garvalio.werewolf.wallpapers;

import android.util.Log;

public final class AnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";

	public static void logEvent(String category, String action) {
		Log.i(TAG, category + ": " + action);
	}

	public static void logEvent(String category, String action, String label) {
		Log.i(TAG, category + ": " + action + " (" + label + ")");
	}
}
