/*
 * End-to-end Robolectric tests of the video ad module against a local HTTP server. An ad JSON goes
 * through AppModuleLoader, which downloads the media and starts AppModuleActivity. The tests then
 * drive the video and web views by hand and check both the tracking GETs the server receives and
 * the events the listener records. show does the common setup, playTo advances playback, and
 * endingPage finds the page shown after the video.
 */
package com.apptracker.android.module;

import static com.apptracker.android.module.VideoAdFixture.ad;
import static com.apptracker.android.module.VideoAdFixture.find;
import static com.apptracker.android.module.VideoAdFixture.tracked;
import static com.apptracker.android.module.VideoAdFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adserver.StubAdServer;

import com.apptracker.android.advert.AppVideoView;
import com.apptracker.android.advert.AppWebView;
import com.apptracker.android.module.VideoAdFixture.RecordingListener;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppVideoModuleControllerTest {

	private StubAdServer server;
	private Application app;
	/**
	 * JUnit creates a new test instance for each method, so this list starts empty in every test.
	 * It is always compared whole, so one extra or missing callback fails the test.
	 */
	private final RecordingListener listener = new RecordingListener();

	private AppModuleLoader loader;
	private ActivityController<AppModuleActivity> activity;
	private AppVideoView video;
	private AppWebView overlay;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test serves the test resources. Its empty request list is what
		// the tracked counts rely on.
		server = new StubAdServer(VideoAdFixture.DATA);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What a caller does: load the placement's ad; then the module shows itself and its overlay page loads. */
	private void show(JSONObject adData) throws Exception {
		loader = new AppModuleLoader(app, "p1", listener, false);
		loader.loadModule(adData);
		// Loading finishes asynchronously. waitFor idles the main looper until the loader has
		// started the activity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Robolectric records started activities without launching them, so the activity is built
		// here from the captured intent.
		activity = Robolectric.buildActivity(AppModuleActivity.class, intent).setup();
		View root = activity.get().findViewById(android.R.id.content);
		video = find(root, AppVideoView.class).get(0);
		List<AppWebView> pages = find(root, AppWebView.class);
		// The last WebView in the tree is taken as the overlay; the first test asserts there are
		// two.
		overlay = pages.get(pages.size() - 1);
		// Robolectric views never finish loading or preparing on their own, so the page-finished
		// and prepared callbacks are fired by hand. The duration of 4000 ms is set before
		// onPrepared, which puts the quartiles at 1000, 2000 and 3000 ms.
		shadowOf(overlay).getWebViewClient().onPageFinished(overlay, "about:blank");
		shadowOf(video).setDuration(4000);
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		// Runs the work posted on the main looper, including the start of playback that sends the
		// start tracking request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void playTo(int ms) {
		video.seekTo(ms);
		// Advancing the looper clock by 500 ms runs any delayed work that has come due, which is
		// what notices the new position and fires the tracking for quartiles passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private AppWebView endingPage() {
		List<AppWebView> pages = find(activity.get().findViewById(android.R.id.content), AppWebView.class);
		return pages.get(pages.size() - 1);
	}

	@Test
	public void videoAdIsDownloadedShownPlayedTrackedAndClosed() throws Exception {
		show(ad(server));
		File local = new File(loader.controller.ad.getMediaLocalPath());
		assertArrayEquals(Files.readAllBytes(new File(VideoAdFixture.DATA, "apptracker/video.mp4").toPath()),
				Files.readAllBytes(local.toPath()));
		assertEquals(local.getParent(), AppModuleCache.getCacheDirPath());
		assertTrue(shadowOf(video).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START);
		assertEquals(local.getPath(), shadowOf(video).getVideoPath());
		assertEquals(2, find(activity.get().findViewById(android.R.id.content), AppWebView.class).size());
		assertEquals(204, find(activity.get().findViewById(android.R.id.content), ViewGroup.class).get(1).getBackground().getAlpha());

		// With 4000 ms, these positions are exactly 25, 50 and 75 percent, giving q25, q50 and q75
		// in turn.
		playTo(1000);
		playTo(2000);
		playTo(3000);
		loader.controller.setMuted(true);
		loader.controller.setMuted(false);
		// Pause, resume and the switch to landscape each add one request: pause, resume,
		// fullscreen.
		activity.pause();
		activity.resume();
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.configurationChange(landscape);
		// Completion tracks end and brings up the ending page, which is then taken as the last web
		// view.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		AppWebView ending = endingPage();
		shadowOf(ending).getWebViewClient().shouldOverrideUrlLoading(ending, server.url("/landing"));
		shadowOf(ending).getWebViewClient().shouldOverrideUrlLoading(ending, "appmodule://close");
		shadowOf(Looper.getMainLooper()).idle();

		// tracked waits for 12 requests, and the exact comparison fails on any duplicate or extra
		// one.
		assertEquals(Arrays.asList("start", "q25", "q50", "q75", "mute", "unmute", "pause", "resume", "fullscreen",
				"end", "click", "close"), tracked(server, 12));
		assertEquals(Arrays.asList("loaded p1", "finished true", "clicked " + server.url("/landing"), "closed p1"),
				listener.events);
		assertTrue(activity.get().isFinishing());
		// After closing, the container ViewGroup has no children left.
		assertEquals(0, ((ViewGroup) find(activity.get().findViewById(android.R.id.content), ViewGroup.class).get(1)).getChildCount());
	}

	@Test
	public void quartilesFireOnceEachAndTheNotifierFiresAtItsPercent() throws Exception {
		JSONObject adData = ad(server);
		adData.getJSONObject("video").put("mediaNotifierPercent", 80);
		show(adData);
		// The notifier at 80 percent of 4000 ms is 3200 ms. 2100 passes q25 and q50 in one step,
		// 3000 passes q75, 3300 passes the notifier, and 3900 adds nothing.
		playTo(2100);
		playTo(3000);
		playTo(3300);
		playTo(3900);
		// Each quartile appears once, even though later progress checks ran after it was passed.
		assertEquals(Arrays.asList("start", "q25", "q50", "q75"), tracked(server, 4));
		// "finished true" comes from the notifier, since completion is never fired in this test.
		assertEquals(Arrays.asList("loaded p1", "finished true"), listener.events);
	}

	@Test
	public void skipTracksSkipNotEndAndTellsTheListenerNotCompleted() throws Exception {
		show(ad(server));
		playTo(1000);
		// Passing true takes the skip path: skip is tracked instead of end, and the listener gets
		// finished false.
		loader.controller.handleVideoEnd(true);
		assertEquals(Arrays.asList("start", "q25", "skip"), tracked(server, 3));
		assertEquals(Arrays.asList("loaded p1", "finished false"), listener.events);
	}

	@Test
	public void replayRestartsTheVideoAndItsQuartiles() throws Exception {
		show(ad(server));
		playTo(1000);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Replay tracks replay, shows the video again and resets the quartiles, so q25 fires a
		// second time at 1000 ms.
		loader.controller.replayVideo();
		assertEquals(View.VISIBLE, video.getVisibility());
		playTo(1000);
		assertEquals(Arrays.asList("start", "q25", "end", "replay", "q25"), tracked(server, 5));
	}

	@Test
	public void adWithoutStartClickOrCloseUrlsStillStartsReportsTheClickAndCloses() throws Exception {
		show(ad(server));
		// Null URL lists must not stop the flow: playback still starts, and the click and the
		// close still reach the listener and finish the activity.
		loader.controller.ad.setMediaStartUrls(null);
		loader.controller.ad.setClickTrackingUrls(null);
		loader.controller.ad.setCloseTrackingUrls(null);
		loader.controller.startPlayback();
		shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, server.url("/landing"));
		shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "appmodule://close");
		assertEquals(Arrays.asList("loaded p1", "clicked " + server.url("/landing"), "closed p1"), listener.events);
		assertTrue(activity.get().isFinishing());
	}

	@Test
	public void pageCommandsReachTheControllerButOnlyTheBlankNameMatches() throws Exception {
		show(ad(server));
		// Both commands reach the controller, but the tracking list holds only start and the
		// activity stays open.
		shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "appmodule://media/mute");
		// the blank name is the first branch; in autoPlay mode there is no ending page to hide
		shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "appmodule://media/");
		assertEquals(Arrays.asList("start"), tracked(server, 1));
		assertFalse(activity.get().isFinishing());
	}

	@Test
	public void acceptedInvitationWithoutAPageCountsAsAClickAndCloses() throws Exception {
		show(ad(server));
		// With no page to open, acceptInvitation tracks accept, reports a click with a null URL,
		// then closes.
		loader.controller.acceptInvitation();
		assertEquals(Arrays.asList("start", "accept"), tracked(server, 2));
		assertEquals(Arrays.asList("loaded p1", "clicked null", "closed p1"), listener.events);
		assertTrue(activity.get().isFinishing());
	}

	@Test
	public void videoEndWithoutInternetClosesTheModule() throws Exception {
		show(ad(server));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
		// With no active network, completion tracks close instead of end and finishes the activity
		// without an ending page.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("start", "close"), tracked(server, 2));
		assertTrue(activity.get().isFinishing());
	}

	@Test
	public void failedDownloadShowsNothing() throws Exception {
		JSONObject adData = ad(server);
		// Points the media at a path the server does not have, so the download fails.
		adData.getJSONObject("video").put("mediaUrl", server.url("/missing.mp4"));
		// The separate placement id p2 keeps the static downloading state of
		// isPlacementDownloading apart from the p1 used by the other tests.
		loader = new AppModuleLoader(app, "p2", listener, false);
		loader.loadModule(adData);
		// No activity ever starts here, so the test waits for the controller to exist instead.
		waitFor(() -> loader.controller != null);
		// A failed download clears the placement's downloading flag, leaves no local path, starts
		// no activity and calls no listener method.
		assertFalse(AppVideoModuleController.isPlacementDownloading("p2"));
		assertNull(loader.controller.ad.getMediaLocalPath());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(listener.events.isEmpty());
	}
}
