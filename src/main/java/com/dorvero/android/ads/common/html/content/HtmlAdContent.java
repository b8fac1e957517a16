package com.dorvero.android.ads.common.html.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvero.android.ads.api.AdWebView;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdContainer;
import com.dorvero.android.ads.util.Utility;

import java.net.URL;
import java.util.Map;

/**
 * An HTML or MRAID ad: the markup with the MRAID script put in front, the bridge that runs the
 * ad's mraid:// commands, and the full-screen window of an interstitial or an expanded banner.
 */
public final class HtmlAdContent extends AdContainer {
	/** The full-screen window of the ad on show, stopped when the ad view leaves its window. */
	public static Tracker tracker;

	private final VmaxAdView adView;
	/**
	 * Set by the first hit in findWebView or by showAd; expand and close move this same view
	 * between the ad view and the dialog.
	 */
	private WebView webView;
	private ImageView closeButton;
	/**
	 * Set by the ad's useCustomClose command, and it also hides the close button in any dialog
	 * made later.
	 */
	private boolean customClose;
	/**
	 * True between expand and close, so a second expand is ignored and close puts the web view
	 * back instead of dismissing an interstitial.
	 */
	private boolean expanded;
	/**
	 * Once stopLoading sets it, showAd never shows this ad; nothing clears it.
	 */
	private boolean stopped;

	public HtmlAdContent(String markup, Map<String, String> headers, ResultCallback callback, VmaxAdView adView) {
		this.adView = adView;
		this.listener = callback;
		setPayload(markup);
		setHeaders(headers);
	}

	/** Hands the markup, with the MRAID script in front when withMraid is set, to the callback. */
	public void initialize(boolean withMraid) {
		String markup = (String) getPayload();
		// Putting the script first makes it run before any of the ad's own scripts in the page.
		if (withMraid) {
			markup = "<script type=\"text/javascript\">"
					+ Utility.loadJavaScriptFiles(adView.getContext(), "mraid.js", HtmlAdContent.class) + "</script>"
					+ markup;
		}
		if (listener != null) {
			listener.onResult(markup);
		}
	}

	private WebView findWebView() {
		// The loop ends as soon as webView is set, so a cached view wins and only the first
		// WebView child is ever taken.
		for (int i = 0; webView == null && i < adView.getChildCount(); i++) {
			if (adView.getChildAt(i) instanceof WebView) {
				webView = (WebView) adView.getChildAt(i);
			}
		}
		return webView;
	}

	/** Tells the ad's script that it is ready and viewable. */
	public void onViewReady() {
		if (findWebView() != null) {
			// The window.mraid guard skips the call in a page without the MRAID script, as after
			// initialize(false).
			webView.loadUrl("javascript:window.mraid&&mraid.fireReady()");
		}
	}

	/** Runs a mraid://command?arguments the ad's script asked for. */
	public void handleMraidCommand(String url) {
		Uri uri = Uri.parse(url);
		String command = uri.getHost();
		Log.i("vmax", "mraid command: " + url);
		try {
			if ("close".equals(command)) {
				close();
			} else if ("open".equals(command)) {
				// The view is told and refresh paused before leaving; FLAG_ACTIVITY_NEW_TASK lets
				// the start work from a context that is not an Activity.
				adView.willLeaveApp();
				deactivateRefresh();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adView.getContext().startActivity(intent);
			} else if ("expand".equals(command) && !expanded && findWebView() != null) {
				expanded = true;
				adView.removeView(webView);
				showFullScreen(webView);
				adView.onAdExpandVmax();
				webView.loadUrl("javascript:mraid.fireStateChange('expanded')");
			} else if ("resize".equals(command)) {
				webView.loadUrl("javascript:mraid.fireStateChange('resized')");
			} else if ("useCustomClose".equals(command)) {
				// Any value other than true, in any case, or a missing one, gives false and shows
				// the button.
				customClose = Boolean.parseBoolean(uri.getQueryParameter("value"));
				if (closeButton != null) {
					closeButton.setVisibility(customClose ? View.GONE : View.VISIBLE);
				}
			} else if ("storePicture".equals(command)) {
				final String picture = uri.getQueryParameter("uri");
				final Context context = adView.getContext();
				// The download and decode run on a plain thread, off the main thread; a picture
				// whose path ends in /img/a.png is saved as a.png.
				new Thread() {
					@Override
					public void run() {
						try {
							Utility.savePicture(BitmapFactory.decodeStream(new URL(picture).openStream()),
									Uri.parse(picture).getLastPathSegment(), context);
						} catch (Exception e) {
							Log.i("vmax", "storePicture failed: " + e);
						}
					}
				}.start();
			} else if ("createCalendarEvent".equals(command)) {
				Intent intent = Utility.getCallenderEvent(uri.getQueryParameter("start"), uri.getQueryParameter("end"),
						uri.getQueryParameter("location"), uri.getQueryParameter("summary"),
						uri.getQueryParameter("description"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adView.willLeaveApp();
				adView.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception from a command, such as a malformed url argument, is logged and the
			// command dropped.
			Log.i("vmax", "mraid command failed: " + e);
		}
	}

	/** A navigation before the ad is shown stays in the ad; only its MRAID commands run. */
	public void handlePreloadUrl(String url) {
		if (url != null && url.startsWith("mraid:")) {
			handleMraidCommand(url);
		}
	}

	public void onClickThrough(String url) {
		Log.i("vmax", "Ad click through: " + url);
	}

	/** Stops refreshing while the user is away in another app; it resumes with the window focus. */
	public void deactivateRefresh() {
		adView.pauseRefresh();
	}

	/** Aborts the load of an ad that timed out. */
	public void stopLoading() {
		stopped = true;
		if (webView != null) {
			webView.stopLoading();
		}
	}

	/**
	 * Shows an interstitial over the whole screen with its close button, in the orientation the app
	 * asked for unless the loading popup has set it already (isLandscapeShown).
	 */
	public void showAd(AdWebView wv, boolean isLandscapeShown, String bgColor) {
		// A timed-out ad returns here and nothing is shown.
		if (stopped) {
			return;
		}
		// The cast assumes the ad view's context is an Activity whenever a specific orientation is
		// asked for.
		if (!isLandscapeShown && adView.isSpecificOrientation() && !adView.isFrameAd()) {
			((Activity) adView.getContext()).setRequestedOrientation(adView.getRequestedOrientation());
		}
		// Remembered so that close, orientation changes and stopLoading act on this view.
		webView = wv;
		showFullScreen(wv);
		// This runs after showFullScreen so tracker is this ad's dialog; a color string parseColor
		// rejects throws while the dialog is already showing.
		tracker.dialog.getWindow().getDecorView().setBackgroundColor(android.graphics.Color.parseColor(bgColor));
	}

	private void showFullScreen(WebView view) {
		Context context = adView.getContext();
		FrameLayout layout = new FrameLayout(context);
		layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		closeButton = new ImageView(context);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Reads customClose so that a useCustomClose received before expand still holds.
		closeButton.setVisibility(customClose ? View.GONE : View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(layout);
		// The back key cancels the dialog, which closes the ad just as the button does.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface d) {
				close();
			}
		});
		// Replaces the static tracker even if an earlier dialog still shows; close later stops
		// only the newest.
		tracker = new Tracker(dialog);
		dialog.show();
	}

	/** Closes an interstitial (the ad is dismissed) or collapses an expanded banner. */
	private void close() {
		if (tracker != null) {
			tracker.stop();
		}
		if (expanded) {
			expanded = false;
			((ViewGroup) webView.getParent()).removeView(webView);
			adView.addView(webView);
			webView.loadUrl("javascript:mraid.fireStateChange('default')");
			adView.onAdCollapsedVmax();
		} else if (adView.getUxType() == VmaxAdView.UX_INTERSTITIAL) {
			if (adView.getContext() instanceof Activity && adView.getRequestedOrientation() != -1) {
				adView.setPrevOrientation();
			}
			// Other UX types only get the dialog dismissal above.
			adView.willDismissAd();
		}
	}

	/** Lays the full-screen ad out again for the new orientation. */
	public void onOrientationChanged() {
		if (webView != null) {
			webView.requestLayout();
		}
	}

	/** The full-screen window of the ad on show. */
	public static final class Tracker {
		private final Dialog dialog;

		Tracker(Dialog dialog) {
			this.dialog = dialog;
		}

		public boolean isActive() {
			return dialog.isShowing();
		}

		public void stop() {
			// The check makes stop harmless when the dialog is already gone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
