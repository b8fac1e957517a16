/*
 * Holds the SDK's server address and the background request that fetches a view's re-engagement
 * config. AppReTask takes a path as its execute argument and adds the viewId query parameter. It
 * reads the body as JSON off the main thread, then gives the result, or null on any failure, to
 * AppReController on the main thread.
 */
package com.apptracker.android.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.apptracker.android.re.AppReController;
import com.apptracker.android.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AppRequest {

	/** The SDK's server address (the app, a run or a test points it at its server). */
	public static String serverUrl;

	/**
	 * Fetches the re-engagement config for a view id in the background, then hands it (null when the
	 * fetch failed) to the controller on the main thread.
	 */
	public static class AppReTask extends AsyncTask<String, Void, JSONObject> {

		private final AppReController controller;
		private final String viewId;

		public AppReTask(AppReController controller, Context context, String viewId) {
			this.controller = controller;
			this.viewId = viewId;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// The path is appended to serverUrl and the view id added as a query parameter.
				// For example, server S, path P and view V give "SP?viewId=V".
				String url = Uri.parse(serverUrl + params[0]).buildUpon()
						.appendQueryParameter("viewId", viewId).build().toString();
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				// Any status other than 200 gives null, and the body is not read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					AppLog.e("", url + " " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The body is decoded as UTF-8. Text that is not a JSON object throws, and the
				// catch below turns that into null.
				return new JSONObject(body.toString("UTF-8"));
			} catch (Exception e) {
				AppLog.printStackTrace("", e);
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Results are set before the initialised callback, so the controller already has them,
			// or null, when that callback runs.
			controller.setResults(result);
			controller.reEngagementInitialized();
		}
	}
}
