/*
 * Stand-in for the Metaps analytics SDK (an analytics service): records each event it is sent as a log
 * line and no more.
 */
package com.metaps.analytics;

import android.util.Log;

public class Analytics {

	public static void trackEvent(String category, String name, int value) {
		Log.d("Analytics", "trackEvent " + category + " " + name + " " + value);
	}
}
