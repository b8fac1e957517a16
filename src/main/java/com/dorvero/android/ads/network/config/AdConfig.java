/*
 * Reads the ad server's per-ad settings from the response header map. Each getter looks up one
 * X-VSERV-* name and falls back to a default when the header is missing, empty or cannot be
 * parsed. Names are matched by the map's own lookup, and the case-insensitive map that
 * BeaconSender fills accepts any case.
 */
package com.dorvero.android.ads.network.config;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ad server's settings for one ad, read from the X-VSERV-* headers of its response. A null
 * map, or a missing header, gives the defaults.
 */
public class AdConfig {
	private final Map<String, String> headers;

	public AdConfig(Map<String, String> headers) {
		this.headers = headers;
	}

	private String get(String name) {
		String value = headers == null ? null : headers.get(name);
		// Null and empty values count as missing; other values are trimmed, so " 30 " gives "30".
		// A value of only spaces trims to an empty string, not null.
		return TextUtils.isEmpty(value) ? null : value.trim();
	}

	private int getInt(String name, int defaultValue) {
		try {
			// Text that is not a number gives the default, so "abc" for X-VSERV-REFRESH gives 0.
			return get(name) == null ? defaultValue : Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The UX type the ad spot is set up for on the server; a frame (2) is an interstitial (1). */
	public int getUxType() {
		int uxType = getInt("X-VSERV-UXTYPE", -1);
		// For example, 2 gives 1, 0 stays 0, and a missing header gives -1.
		return uxType == 2 ? 1 : uxType;
	}

	/** 0 for a banner, else a billboard. */
	public int getAdType() {
		return getInt("X-VSERV-ADTYPE", 0);
	}

	/** The mediation set-up, or null when the ad is not mediated. */
	public Object getMediation() {
		return get("X-VSERV-MEDIATION");
	}

	/** The mediation tried once after the first fails, or null. */
	public Object getFallbackMediation() {
		return get("X-VSERV-FALLBACK-MEDIATION");
	}

	/** The reward set-up of a rewarded video, or null. */
	public Object getRewardHeader() {
		return get("X-VSERV-REWARD");
	}

	/** True when the markup is cached at once and loaded only when the ad is shown. */
	public boolean isHtmlContent() {
		return "1".equals(get("X-VSERV-HTML-CONTENT"));
	}

	/** Seconds between refreshes, 0 if the server sets none. */
	public int getRefreshRate() {
		return getInt("X-VSERV-REFRESH", 0);
	}

	/** Seconds before a video can be closed. */
	public int getCloseDelay() {
		return getInt("X-VSERV-CLOSE-DELAY", 0);
	}

	/**
	 * The orientation to show the ad in: the one requested by the app if any, else the server's,
	 * else -1 (the device's).
	 */
	public int getScreenOrientation(int requestedOrientation) {
		if (requestedOrientation != -1) {
			return requestedOrientation;
		}
		String orientation = get("X-VSERV-ORIENTATION");
		// The match ignores case. The sensor orientations still allow both landscape, or both
		// portrait, directions.
		if ("landscape".equalsIgnoreCase(orientation)) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else if ("portrait".equalsIgnoreCase(orientation)) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		return -1;
	}

	/** "1" when clicks are tracked. */
	public Object getClickTracking() {
		return get("X-VSERV-CLICK-TRACKING");
	}

	/** Values to send back with the next request, from a JSON object. */
	public Map<String, String> getExtras() {
		Map<String, String> extras = new HashMap<String, String>();
		try {
			// A missing header, or text that is not a JSON object, ends in the catch and leaves
			// the map empty.
			JSONObject json = new JSONObject(get("X-VSERV-EXTRAS"));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString turns values that are not strings into text, so 5 becomes "5".
				extras.put(key, json.optString(key));
			}
		} catch (Exception e) {
			// none
		}
		return extras;
	}

	/** JavaScript to run before the ad is shown, or null. */
	public String getScript() {
		return get("X-VSERV-SCRIPT");
	}
}
