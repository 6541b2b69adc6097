package com.evtato.tagcp.common;

import android.util.Log;

/**
 * Debug log of the SDK; every line goes out under one tag, so logcat can show the SDK's lines alone.
 */
public class LOG {

	public static final String TAG = "TAGCP";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	/**
	 * The message is a String.format pattern, e.g. debug("++ responseCode : [%d]", 200).
	 */
	public static void debug(String format, Object... args) {
		// A pattern that does not match its arguments throws here. Use the one-argument overload
		// for text that may contain '%'.
		Log.d(TAG, String.format(format, args));
	}
}
