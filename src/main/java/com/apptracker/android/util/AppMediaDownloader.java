/*
 * Downloads media files one at a time on a single background thread and reports each result on the
 * main thread. downloadFileInBackground queues a job that writes to dirPath/fileName and then
 * posts the saved path, or null on failure, to the listener.
 */
package com.apptracker.android.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads an ad's media into the cache, off the UI thread. */
public class AppMediaDownloader {

	public interface AppMediaDownloaderListener {
		/** The saved file's path, or null when the download failed; called on the main thread. */
		void onCompleted(String localFileName);
	}

	private static AppMediaDownloader instance;

	/**
	 * With one thread, downloads run one after another in the order they were queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AppMediaDownloader getInstance() {
		if (instance == null) {
			instance = new AppMediaDownloader();
		}
		return instance;
	}

	public void downloadFileInBackground(final String url, final String dirPath, final String fileName,
			final AppMediaDownloaderListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String path = download(url, new File(dirPath, fileName));
				// The result is posted to the main looper, so the listener may touch views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCompleted(path);
					}
				});
			}
		});
	}

	private static String download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			// The read timeout is 30 s, twice the 15 s connect timeout, because media bodies are
			// large.
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				AppLog.e("", url + " " + connection.getResponseCode());
				// A status other than 200 returns before the file is opened, so no file is
				// created.
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when the copy fails partway.
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			AppLog.printStackTrace("", e);
			// A partly written file is deleted, so a failed download leaves nothing behind at that
			// path.
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
