package com.voipswitch.util;

import android.util.Log;

/**
 * Static front of android.util.Log, so every class logs under one tag and can be filtered as one.
 */
public final class Logger {

	/**
	 * Launch.logged looks entries up under this tag, so the tests depend on it.
	 */
	private static final String TAG = "VoipSwitch";

	private Logger() {
	}

	public static void verbose(String message) {
		Log.v(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void exception(Throwable throwable) {
		// The throwable is also passed as the third argument, so its stack trace gets logged.
		Log.e(TAG, "Exception: " + throwable, throwable);
	}
}
