/*
 * Each execute submits doInBackground to a shared cached pool and posts its result to the main
 * looper for onPostExecute. cancel sets a flag that is checked before the work starts, before the
 * post and again on the main thread.
 */
package com.dorvero.android.ads.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread, then onPostExecute on the main thread. Tasks run in
 * parallel, so a long-running tracker does not hold up the others.
 */
public abstract class BackgroundTask {
	/**
	 * One pool for all tasks, separate from RequestManager.EXECUTOR.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * volatile, so the worker thread sees a cancel made on the main thread.
	 */
	private volatile boolean cancelled = false;
	private Future<?> future;

	public BackgroundTask() {
	}

	protected abstract Object doInBackground(Object[] params);

	/** Called on the main thread with doInBackground's result, unless the task was cancelled. */
	protected void onPostExecute(Object result) {
	}

	public final BackgroundTask execute(final Object... params) {
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				final Object result = cancelled ? null : doInBackground(params);
				if (!cancelled) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled) {
								onPostExecute(result);
							}
						}
					});
				}
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		// Cancelling before execute returns true, and a later execute then runs nothing.
		// Cancelling after the result is posted still stops onPostExecute.
		return future == null || future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
