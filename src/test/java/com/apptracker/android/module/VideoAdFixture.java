/*
 * Shared helpers for the video module tests. They build the test ad JSON with its URLs aimed at
 * the local server, collect tracking request paths, pump the main looper until a condition holds,
 * find views of a type in a tree, and record listener callbacks as strings. Every wait is bounded
 * at 10 seconds.
 */
package com.apptracker.android.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.StubAdServer;

import com.apptracker.android.listener.AppModuleListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Test helpers: the stand-in server, the test ad, a recording listener, waiting and view lookup. */
class VideoAdFixture {

	/**
	 * Java resolves this relative path against the working directory, so the tests find their
	 * resources only when run from the module root.
	 */
	static final File DATA = new File("src/test/resources");

	/** The test ad (src/test/resources/apptracker/ad.json), its URLs pointed at the server. */
	static JSONObject ad(StubAdServer server) throws Exception {
		String json = new String(Files.readAllBytes(new File(DATA, "apptracker/ad.json").toPath()), StandardCharsets.UTF_8);
		// Every "@/" becomes server.url("/"), so "@/x" turns into that URL followed by "x" and all
		// media and tracking requests go to this server.
		return new JSONObject(json.replace("@/", server.url("/")));
	}

	/** The paths of the tracking GETs the server got, in order, once count of them have come (and any extra). */
	static List<String> tracked(StubAdServer server, int count) throws Exception {
		// Polls every 20 ms until count paths have arrived or 10 s have passed. A timeout does not
		// fail here; the caller's list comparison fails instead.
		long end = System.currentTimeMillis() + 10000;
		while (paths(server).size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The extra 200 ms lets any surplus request arrive, so it shows up in the exact
		// comparison.
		Thread.sleep(200);
		return paths(server);
	}

	private static List<String> paths(StubAdServer server) {
		List<String> paths = new ArrayList<String>();
		for (String request : server.requests) {
			// Only "GET /t/" requests count as tracking, and the prefix is stripped, so "GET
			// /t/q25" gives "q25".
			if (request.startsWith("GET /t/")) {
				paths.add(request.substring("GET /t/".length()));
			}
		}
		return paths;
	}

	/** Runs the main looper until condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// Unlike tracked, this fails the test on timeout.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round runs posted main-thread callbacks, such as the one starting the activity,
			// then sleeps to let background threads make progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static class RecordingListener implements AppModuleListener {
		final List<String> events = new ArrayList<String>();

		public void onModuleLoaded(String placementId) { events.add("loaded " + placementId); }
		public void onModuleCached(String placementId) { events.add("cached " + placementId); }
		/**
		 * Records the URL, not the placement id, so assertions can check which link was clicked.
		 */
		public void onModuleClicked(String placementId, String url) { events.add("clicked " + url); }
		public void onModuleClosed(String placementId) { events.add("closed " + placementId); }
		public void onMediaFinished(boolean completed) { events.add("finished " + completed); }
	}
}
