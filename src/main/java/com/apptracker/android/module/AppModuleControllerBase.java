/*
 * The shared base of module controllers. Subclasses implement the page callbacks that AppWebView
 * invokes, and this class gives them helpers that notify the listener, open clicked links and send
 * tracking requests. Each helper takes the listener and placement id as arguments and does nothing
 * when the listener is null.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.util.AppLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A module's state, and what it does for every kind of module: the listener's calls, the tracking GETs. */
public abstract class AppModuleControllerBase {

	// Tracking GETs go out one after the other, in the order they were asked for.
	private static final ExecutorService tracker = Executors.newSingleThreadExecutor();

	/**
	 * Static, so every controller in the process shares one placement id.
	 */
	protected static String placementId;
	/**
	 * Static, so one listener is shared by every controller.
	 */
	protected static AppModuleListener listener;

	protected boolean displayed;
	/** The module's page has loaded. */
	protected boolean loaded;
	protected boolean clicked;
	/** Preload only: the ad is cached, not shown. */
	protected boolean cached;
	protected AppAd ad;
	protected Activity activity;
	protected Handler handler;

	public abstract void loadingModule(Context context, String placementId, AppAd ad);

	public abstract void setListener(AppModuleListener listener);

	public abstract void destroyModule();

	public abstract void destroyAd(WebView view);

	public abstract void onAppModuleLoaded(WebView view);

	public abstract void showElements(WebView view);

	public abstract void hideElements(WebView view);

	public abstract void onCloseClick(WebView view);

	public abstract void onLinkClick(WebView view, String url);

	public abstract void controlMedia(WebView view, String media);

	public abstract void setLoading(WebView view, boolean load);

	public abstract void pause();

	public abstract void resume();

	public abstract boolean isModuleLoaded();

	public abstract boolean isDisplayOnComplete();

	protected void onLoaded(AppModuleListener listener, String placementId) {
		if (listener != null) {
			listener.onModuleLoaded(placementId);
		}
	}

	protected void onCached(AppModuleListener listener, String placementId) {
		if (listener != null) {
			listener.onModuleCached(placementId);
		}
	}

	/** A click on the ad: the listener is told, and a landing page, if any, is opened. */
	protected void onClicked(AppModuleListener listener, String placementId, String url) {
		// The flag is set before the listener runs, so code that checks it afterwards already sees
		// the click.
		clicked = true;
		if (listener != null) {
			listener.onModuleClicked(placementId, url);
		}
		// A link opens only once the module is attached to an activity; before that, only the
		// listener hears of the click.
		if (url != null && activity != null) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				// A failure to start the viewer, for example when no app can open the URL, is
				// logged and the click still counts.
				AppLog.printStackTrace("", e);
			}
		}
	}

	protected void onClosed(AppModuleListener listener, String placementId) {
		if (listener != null) {
			listener.onModuleClosed(placementId);
		}
	}

	/** A GET on a tracking URL, off the UI thread; its answer is ignored, a failure only logged. */
	protected void trackUrl(final String url) {
		tracker.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					// Reading the response code is what actually sends the request. The body is
					// never read.
					connection.getResponseCode();
				} catch (Exception e) {
					// A failure is logged with its URL; the request is not retried.
					AppLog.e("", url + " " + e);
				} finally {
					if (connection != null) {
						// Disconnecting in finally frees the connection whether or not the request
						// succeeded.
						connection.disconnect();
					}
				}
			}
		});
	}
}
