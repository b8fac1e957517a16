/*
 * Reads the display size of an activity's screen. decodeString passes strings through unchanged.
 */
package com.apptracker.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AppDeviceParamaters {

	// The project's strings stay hidden: nothing is decoded, the argument comes back as it is.
	public static String decodeString(String string) {
		return string;
	}

	/** The screen's width and height in pixels, in the current orientation. */
	public static int[] getScreenWidthHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width comes first. Both values follow the current orientation, so they swap when the
		// device rotates.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
