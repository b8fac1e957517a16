/*
 * Wraps android.util.Log. Each call passes its message through String.valueOf, so a null becomes
 * "null" instead of throwing. ui posts its message to the main thread.
 */
package com.apptracker.android.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** The SDK's log: never throws, whatever it is handed. */
public class AppLog {

	private static final String TAG = "AppTracker";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printStackTrace(String tag, Throwable e) {
		// The throwable's text becomes the message, and its stack trace is logged as well.
		Log.e(tag, String.valueOf(e), e);
	}

	/** A message about what the user sees, logged from the UI thread. */
	public static void ui(final String msg) {
		// The message is posted, so it is logged only after the main thread's current work
		// finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, String.valueOf(msg));
			}
		});
	}
}
