/*
 * Stand-in for the Tapjoy SDK's placement (not available here): a requested placement becomes
 * ready at once; shown, it is dismissed by the user on the next turn of the main looper.
 */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean contentReady = false;

	public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
		this.name = placementName;
		this.listener = listener;
	}

	/**
	 * Every callback runs before this returns, unlike the SDK, which fetches the content in the
	 * background and calls back later.
	 */
	public void requestContent() {
		if (!Tapjoy.isConnected()) {
			listener.onRequestFailure(this, new TJError("not connected"));
			return;
		}
		Log.i(Tapjoy.TAG, "placement " + name + " requested");
		listener.onRequestSuccess(this);
		contentReady = true;
		listener.onContentReady(this);
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void showContent() {
		if (!contentReady) {
			return;
		}
		contentReady = false;
		Log.i(Tapjoy.TAG, "placement " + name + " shown");
		listener.onContentShow(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i(Tapjoy.TAG, "placement " + name + " dismissed");
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}
}
