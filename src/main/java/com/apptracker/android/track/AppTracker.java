/*
 * Checks whether the device has a connected network before an ad needs one.
 */
package com.apptracker.android.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppTracker {

	/** True when a network connection is up. */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so the result is false.
		return info != null && info.isConnected();
	}
}
