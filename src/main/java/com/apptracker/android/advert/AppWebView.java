/*
 * A WebView that shows a module page with JavaScript on and passes every navigation to its
 * controller. Links it does not load itself become controller calls: appmodule hosts are sent to
 * their commands, and any other scheme counts as a click. setLoadingURL must be called before
 * loading, so that the view's own page is not taken for a click. With visibility control set, the
 * view stays invisible until onPageFinished.
 */
package com.apptracker.android.advert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.apptracker.android.module.AppModuleControllerBase;
import com.apptracker.android.util.AppLog;

/**
 * A page of a module. The page talks to its controller through links: appmodule://close,
 * appmodule://media/COMMAND, appmodule://show and appmodule://hide; any other link is a click.
 */
public class AppWebView extends WebView {

	public static final String SCHEME = "appmodule";

	private final AppModuleControllerBase controller;
	private boolean visibilityControl;
	private String loadingURL;

	@SuppressLint("SetJavaScriptEnabled")
	public AppWebView(Activity activity, AppModuleControllerBase moduleController) {
		super(activity);
		this.controller = moduleController;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The view is made visible before the controller hears of the load, so the
				// controller sees it already showing.
				if (visibilityControl) {
					setVisibility(View.VISIBLE);
				}
				controller.onAppModuleLoaded(AppWebView.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself. This covers only null and
				// the view's own loadingURL.
				if (url == null || url.equals(loadingURL)) {
					return false;
				}
				Uri uri = Uri.parse(url);
				if (!SCHEME.equals(uri.getScheme())) {
					controller.onLinkClick(AppWebView.this, url);
				} else if ("close".equals(uri.getHost())) {
					controller.onCloseClick(AppWebView.this);
				} else if ("media".equals(uri.getHost())) {
					String path = uri.getPath();
					// The slashes are removed from the path, so "/play" becomes "play" and "/a/b"
					// becomes "ab". A missing path gives the empty string.
					controller.controlMedia(AppWebView.this, path == null ? "" : path.replace("/", ""));
				} else if ("show".equals(uri.getHost())) {
					controller.showElements(AppWebView.this);
				} else if ("hide".equals(uri.getHost())) {
					controller.hideElements(AppWebView.this);
				}
				// Every other URL is consumed, including an appmodule link with an unknown host,
				// which is dropped without any call.
				return true;
			}
		});
	}

	/** When true, the view stays invisible until its page has loaded. */
	public void setVisibilityControl(boolean visibilityControl) {
		this.visibilityControl = visibilityControl;
		// Passing false does not make the view visible again; it only stops onPageFinished from
		// doing so.
		if (visibilityControl) {
			setVisibility(View.INVISIBLE);
		}
	}

	/** The URL this view loads itself; a link to it is not taken for a click. */
	public void setLoadingURL(String loadingURL) {
		this.loadingURL = loadingURL;
	}

	/** Tells the user that the ad needs an internet connection. */
	public static void showInternetDialog(Context context) {
		// Any exception from building or showing the dialog, for example with a context that
		// cannot host one, is logged instead of thrown.
		try {
			new AlertDialog.Builder(context).setMessage("No internet connection")
					.setPositiveButton(android.R.string.ok, null).show();
		} catch (Exception e) {
			AppLog.printStackTrace("", e);
		}
	}
}
