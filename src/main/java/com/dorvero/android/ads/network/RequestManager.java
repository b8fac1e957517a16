/*
 * Runs blocking HTTP GETs. get opens the connection, sets the timeouts and request headers, turns
 * error statuses into HttpError, copies the response headers and reads the body as UTF-8.
 * StringRequest runs such a GET on the shared cached pool and calls its listeners from that pool
 * thread; BeaconSender sends its beacons through the same pool.
 */
package com.dorvero.android.ads.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Plain HTTP GET requests of the SDK.
 */
public class RequestManager {
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so requests do not queue
	 * behind each other.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * GETs url with the given request headers and returns the body; the response headers, when
	 * responseHeaders is given, go into it (names case-insensitive, as in HTTP).
	 */
	public static String get(String url, Map<String, String> headers, int timeoutMs,
			Map<String, String> responseHeaders) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same value bounds the connect and each read separately, so a slow body can take
			// longer than timeoutMs in total.
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Headers with a null value are not sent.
					if (header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			int status = connection.getResponseCode();
			// This is thrown before the headers are copied, so responseHeaders stays empty for an
			// error answer.
			if (status >= 400) {
				throw new HttpError(status);
			}
			if (responseHeaders != null) {
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					// The status line is listed under a null key and is skipped; for a repeated
					// header only the first value is kept.
					if (header.getKey() != null && !header.getValue().isEmpty()) {
						responseHeaders.put(header.getKey(), header.getValue().get(0));
					}
				}
			}
			// A 204 answer has no body, so the stream is not opened.
			if (status == HttpURLConnection.HTTP_NO_CONTENT) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response names.
			return out.toString("UTF-8");
		} finally {
			// Runs on every exit, including when HttpError is thrown.
			connection.disconnect();
		}
	}

	/** An answer with an HTTP error status. */
	static final class HttpError extends IOException {
		HttpError(int status) {
			super("HTTP error " + status);
		}
	}

	/**
	 * A GET whose answer goes to the listeners (either may be null) on the request's own thread.
	 */
	public class StringRequest {
		private final String url;
		private final NetworkCallbacks.ResponseListener listener;
		private final NetworkCallbacks.ErrorListener errorListener;
		private final Map<String, String> headers;

		/**
		 * @param method
		 *            0, GET, is the only one used
		 * @param retries
		 *            unused (always 0)
		 */
		public StringRequest(int method, String url, NetworkCallbacks.ResponseListener listener,
				NetworkCallbacks.ErrorListener errorListener, Map<String, String> headers, int retries) {
			// method and retries are not stored: every request is a GET with a 20-second timeout.
			this.url = url;
			this.listener = listener;
			this.errorListener = errorListener;
			this.headers = headers;
		}

		/** Starts the request; the returned Future ends after the listener has run. */
		public Future<?> execute(String... unused) {
			return EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
						// If onSuccess throws, the catch below reports it to errorListener as
						// well.
						String body = get(url, headers, 20000, responseHeaders);
						if (listener != null) {
							listener.onSuccess(body, responseHeaders);
						}
					} catch (Exception e) {
						if (errorListener != null) {
							// Only HttpError passes its message; other failures give an empty
							// text, the same convention BeaconSender uses.
							errorListener.onError(e instanceof HttpError ? e.getMessage() : "");
						}
					}
				}
			});
		}
	}
}
