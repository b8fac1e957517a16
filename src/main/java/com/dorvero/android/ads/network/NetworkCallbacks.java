/*
 * Holds the two callback interfaces that every SDK request reports to: one takes a body with its
 * headers, the other an error text.
 */
package com.dorvero.android.ads.network;

import java.util.Map;

/**
 * Listeners of the SDK's HTTP requests.
 */
public final class NetworkCallbacks {
	private NetworkCallbacks() {
	}

	/** Gets the response body (a String) and its headers. */
	public interface ResponseListener {
		void onSuccess(Object body, @SuppressWarnings("rawtypes") Map headers);
	}

	/** Gets the error text; an empty text means the server could not be reached. */
	public interface ErrorListener {
		void onError(Object error);
	}
}
