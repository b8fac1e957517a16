/*
 * Turns on JavaScript when constructed and routes loadDataWithBaseURL through processData, which
 * subclasses override to change the markup. pause and resume forward to WebView's onPause and
 * onResume.
 */
package com.evriria.sdk.view.component;

import android.content.Context;
import android.webkit.WebView;

/** WebView base of the SDK's ad views: javascript on, ad markup passed through processData before it loads. */
public class ASWebView extends WebView {

	public ASWebView(Context context, String controllerId) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	/** hook for the ad markup before it is loaded */
	protected String processData(String data) {
		return data;
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, processData(data), mimeType, encoding, historyUrl);
	}

	public void pause() {
		onPause();
	}

	public void resume() {
		onResume();
	}
}
