/*
 * Forwards debug messages to Android's Log.d with the given tag.
 */
package com.evriria.sdk.utils;

import android.util.Log;

public class EvriRiaLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
