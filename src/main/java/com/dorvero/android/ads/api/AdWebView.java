/*
 * WebView for ads with plugins off, no vertical scroll bar and a black background, which records
 * whether destroy has been called.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class AdWebView extends WebView {

	private boolean destroyed;

	public AdWebView(Context context) {
		super(context);
		getSettings().setPluginState(WebSettings.PluginState.OFF);
		setVerticalScrollBarEnabled(false);
		int blackCol = getResources().getColor(android.R.color.black);
		setBackgroundColor(blackCol);
	}

	public boolean isDestroyed() {
		return this.destroyed;
	}

	@Override
	public void destroy() {
		// Set before the platform teardown runs, and never cleared afterwards.
		this.destroyed = true;
		super.destroy();
	}
}
