/*
 * Thin wrappers over android.util.Log at debug and error level. The one-argument forms use the
 * fixed "lannerio" tag.
 */
package com.lannerio.android.utils;

import android.util.Log;

/**
 * Log output under the app's tags; the one-argument forms use the app tag.
 */
public class LogUtils {

	private static final String TAG = "lannerio";

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
