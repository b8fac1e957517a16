/*
 * Builds the ad request's query from the app, the device, the user and the server's earlier
 * answer, then GETs it, or a native ad's second step, through a BackgroundTask whose result
 * reaches the listeners on the main thread. The response headers go into a case-insensitive map,
 * which is passed to onSuccess with the body so AdConfig can read them. The setters hold
 * per-sender options that every later requestAd call sends. Beacons go straight onto
 * RequestManager's pool and have no callback.
 */
package com.dorvero.android.ads.network;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.dorvero.android.ads.common.AdLoader2;
import com.dorvero.android.ads.common.User;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the ad request to the ad server (Constants.AD_SERVER_URL) and the tracking beacons. The
 * ad request's answer, body and headers, goes to the listener on the main thread.
 */
public class BeaconSender {
	/**
	 * When set, it is sent as frame=1; otherwise the frame parameter is null.
	 */
	private boolean frameAd;
	private String customParam;
	private Map<String, String> requestHeaders;
	/**
	 * The last task started by send; cancel reaches only this one.
	 */
	private BackgroundTask task;

	public BeaconSender() {
	}

	public void setFrameAd(boolean frameAd) {
		this.frameAd = frameAd;
	}

	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}

	public void setRequestHeaders(Map<String, String> requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	/**
	 * Asks the ad server for an ad for adspotId. extras (from the previous response), the ad
	 * settings and the stored X-VSERV-STORE value are sent back as they are.
	 */
	public void requestAd(Context context, int timeoutMs, NetworkCallbacks.ResponseListener listener,
			NetworkCallbacks.ErrorListener errorListener, String adspotId, String advertisingId, User user,
			Map<String, String> extras, int requestedOrientation, boolean test, String loginId, String userDidIap,
			String userDidIncent, String section, String language, int orientation, String universalId) {
		// LinkedHashMap keeps the parameters in the order they are put, and a later put of the
		// same key replaces the value in its original place.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("adspot", adspotId);
		params.put("sdkv", Constants.LIBRARY_VERSION);
		params.put("app", context.getPackageName());
		params.put("os", "android " + Build.VERSION.RELEASE);
		params.put("advid", advertisingId);
		if (user != null) {
			params.put("gender", user.gender);
			params.put("age", user.age);
			params.put("email", user.email);
			params.put("city", user.city);
		}
		// -1 means the app asked for no orientation, so reqori gets null.
		params.put("reqori", requestedOrientation == -1 ? null : String.valueOf(requestedOrientation));
		// Any value other than landscape, including an undefined orientation, is sent as portrait.
		params.put("ori", orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
		params.put("test", test ? "1" : null);
		params.put("loginid", loginId);
		params.put("iap", userDidIap);
		params.put("incent", userDidIncent);
		params.put("section", section);
		params.put("lang", language);
		params.put("vuid", universalId);
		params.put("frame", frameAd ? "1" : null);
		params.put("kw", customParam);
		// The value last stored under X-VSERV-STORE in these preferences, or null when none has
		// been stored.
		params.put("store", context.getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE)
				.getString("X-VSERV-STORE", null));
		// extras and then requestHeaders are put last, so a key with the same name overrides the
		// built-in value; with extras {"kw":"a"} and customParam "b", kw ends as "a".
		if (extras != null) {
			params.putAll(extras);
		}
		if (requestHeaders != null) {
			params.putAll(requestHeaders);
		}
		send(Constants.AD_SERVER_URL + "?" + AdLoader2.encodeParams(params, "UTF-8"), timeoutMs, listener,
				errorListener);
	}

	/** Fetches the second step of a native ad from the url its first response gave. */
	public void requestRecommendedAd(String url, NetworkCallbacks.ResponseListener listener,
			NetworkCallbacks.ErrorListener errorListener) {
		send(url, 20000, listener, errorListener);
	}

	/** The request in flight, if any, reports nothing. */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}
	}

	/**
	 * Each call makes a new task with its own headers map and replaces task.
	 */
	private void send(final String url, final int timeoutMs, final NetworkCallbacks.ResponseListener listener,
			final NetworkCallbacks.ErrorListener errorListener) {
		task = new BackgroundTask() {
			private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

			@Override
			protected Object doInBackground(Object[] params) {
				try {
					// A timeout of zero or less falls back to 20000 ms, so 0 gives 20000 while
					// 5000 stays 5000.
					return RequestManager.get(url, null, timeoutMs > 0 ? timeoutMs : 20000, headers);
				} catch (RequestManager.HttpError e) {
					// A status of 400 or more comes back as the HttpError, and its message "HTTP
					// error <status>" reaches onError.
					return e;
				} catch (Exception e) {
					// The server could not be reached: an empty error text.
					return new Exception("");
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Results are told apart by type: any Exception is an error, and anything else is
				// the body.
				if (result instanceof Exception) {
					errorListener.onError(((Exception) result).getMessage());
				} else {
					// RequestManager.get filled headers on the worker thread before the result was
					// posted here.
					listener.onSuccess(result, headers);
				}
			}
		}.execute();
	}

	/** GETs each URL in the background; the answers are ignored. */
	public void sendBeacons(final List<String> urls) {
		if (urls == null) {
			return;
		}
		for (final String url : urls) {
			// Null and blank URLs are skipped, and the others are trimmed before the GET.
			if (url != null && url.trim().length() > 0) {
				RequestManager.EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						try {
							RequestManager.get(url.trim(), null, 20000, null);
						} catch (Exception e) {
							// a lost beacon is not reported
						}
					}
				});
			}
		}
	}
}
