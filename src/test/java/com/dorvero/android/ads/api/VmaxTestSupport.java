/*
 * Gives each ad view test a fresh local ad server serving src/test/resources/vmax, a set-up
 * activity, and a listener that writes every callback as a token into events. startServer points
 * the SDK's static server and country URLs at that server before anything else runs. stopServer
 * stops the refresh of every view made through newAdView and then shuts the server down. waitFor
 * and finishPageLoad drive the Robolectric main looper so that work posted by SDK and server
 * threads gets run.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.html.content.HtmlAdContent;
import com.dorvero.android.ads.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.VmaxAdServer;

/** Base of the ad view tests: the stand-in ad server on 127.0.0.1, an activity and a listener. */
public abstract class VmaxTestSupport {
	protected VmaxAdServer server;
	protected Activity activity;
	/** What the listener was told: load, cache, fail:TEXT, cachefail:TEXT, present, dismiss, leave, interact. */
	protected final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new VmaxAdServer(new File("src/test/resources/vmax"));
		Constants.AD_SERVER_URL = server.adUrl();
		Constants.COUNTRY_URL = server.url("/country");
		// The tracker is static, so it is reset here to keep an ad from an earlier test from
		// satisfying a wait.
		HtmlAdContent.tracker = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a normal permission, granted at install
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/**
	 * Views made by newAdView are kept here so stopServer can stop each view's refresh.
	 */
	private final List<VmaxAdView> views = new CopyOnWriteArrayList<VmaxAdView>();

	@After
	public void stopServer() {
		for (VmaxAdView view : views) {
			view.stopRefresh();
		}
		server.stop();
	}

	protected VmaxAdView newAdView(String adSpotId, int uxType) {
		VmaxAdView view = new VmaxAdView(activity, adSpotId, uxType);
		view.setAdListener(listener());
		views.add(view);
		return view;
	}

	protected VmaxAdListener listener() {
		// events is a CopyOnWriteArrayList because these callbacks and waitFor's reads can happen
		// on different threads; the two failure callbacks return null.
		return new VmaxAdListener() {
			public void adViewDidLoadAd(VmaxAdView view) { events.add("load"); }
			public void adViewDidCacheAd(VmaxAdView view) { events.add("cache"); }
			public VmaxAdView didFailedToLoadAd(String error) { events.add("fail:" + error); return null; }
			public VmaxAdView didFailedToCacheAd(String error) { events.add("cachefail:" + error); return null; }
			public void willPresentAd(VmaxAdView view) { events.add("present"); }
			public void willDismissAd(VmaxAdView view) { events.add("dismiss"); }
			public void willLeaveApp(VmaxAdView view) { events.add("leave"); }
			public void didInteractWithAd(VmaxAdView view) { events.add("interact"); }
			public void onAdExpand() { events.add("expand"); }
			public void onAdCollapsed() { events.add("collapse"); }
			public void onVideoView(boolean paused, int current, int total) { events.add("video:" + paused); }
		};
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each pass idles the looper and then sleeps 10 ms so server and SDK threads can progress;
		// an interrupt ends the loop early and leaves the verdict to the final assert.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/** The first request the server got for the ad spot, or null. */
	protected String adRequest(String adSpotId) {
		for (String request : server.requests) {
			// The trailing & keeps spot html1 from matching a request for html10, and it means the
			// spot must not be the request's last parameter.
			if (request.contains("adspot=" + adSpotId + "&")) {
				return request;
			}
		}
		return null;
	}

	/** Finishes the page load of the view's loading web view, as a browser would. */
	protected static void finishPageLoad(VmaxAdView view) {
		// Waits until the view has a loading web view that was given a URL, then calls that view's
		// client onPageFinished with the URL and idles so the posted work runs.
		waitFor(() -> view.loadingWebView != null && shadowOf(view.loadingWebView).getLastLoadedUrl() != null);
		WebView webView = view.loadingWebView;
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
