/*
 * Posts to the main looper because WebView calls must run on the UI thread. The script runs later
 * even when called from that thread, and its result is ignored.
 */
package com.evriria.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/** Runs javascript in a web view on the UI thread, from whatever thread asks. */
public class WebViewJSRunner {

	public static void runIt(final WebView view, final String js) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.evaluateJavascript(js, null);
			}
		});
	}
}
