/*
 * Robolectric tests for ASMraidWebView and its MRAID bridge. A subclass records each
 * evaluateJavascript script in js instead of running it. The bridge is taken from the WebView
 * shadow under "mraidBridge", so tests call it as ad javascript would. They then read back the
 * state, layout params, scripts and controller calls. Controller stands in for the banner's
 * listener and provider and logs each callback in calls. loadAd uses the stub server's root as
 * base URL and fires onPageFinished by hand, because the shadow WebView never loads pages. Bridge
 * calls post work to the main looper, so tests idle it before asserting.
 */
package com.evriria.sdk.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.OnSetOrientationPropertiesListener;
import com.evriria.sdk.controller.listener.PlayPauseListener;
import com.evriria.sdk.controller.listener.ProviderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ASMraidWebViewTest {

	/** The controller and provider of a banner ad, as the SDK's caller writes them. */
	static class Controller implements MraidBannerJavascriptInterfaceListener, ProviderListener, OnSetOrientationPropertiesListener {
		ASMraidWebView view;
		PlayPauseListener playPause;
		final List<String> calls = new ArrayList<>();

		@Override public void setAdView(ASMraidWebView adView) { view = adView; }
		@Override public ASMraidWebView getAdView() { return view; }
		@Override public void fireEvent(EvriRiaEvent event) { calls.add(event.name()); }
		/**
		 * Answers a size change by firing sizeChange back into the view with its current pixel
		 * size; after a load with no layout that is the "sizeChange',0,0" script.
		 */
		@Override public void onSizeChange() {
			calls.add("sizeChange");
			view.fireEvent(MraidEvent.SIZE_CHANGE, new Object[] { view.getWidth(), view.getHeight() });
		}
		@Override public void closeResizedBanner() { calls.add("closeResizedBanner"); }
		@Override public void useCustomClose(boolean useCustomClose) { calls.add("useCustomClose " + useCustomClose); }
		/**
		 * Keeps the listener the view creates so the test can call onPause and onPlay on it.
		 */
		@Override public void onPlayPauseListenerCreated(PlayPauseListener listener) { playPause = listener; }
		@Override public void onSetOrientationProperties(boolean allow, String force) { calls.add("orientation " + allow + " " + force); }
	}

	/**
	 * Root of the stub server, so files written here are served by their file name.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Controller controller = new Controller();
	/** the javascript the view runs, in order */
	private final List<String> js = new ArrayList<>();
	private ASMraidWebView view;
	private MraidJavascriptInterface bridge;
	private StubAdServer server;

	@Before
	public void setUp() throws Exception {
		// The controller is passed as both listener and provider. The override captures scripts in
		// order and keeps them from reaching the shadow WebView.
		view = new ASMraidWebView(app, controller, controller, "controller-1") {
			@Override public void evaluateJavascript(String script, ValueCallback<String> callback) { js.add(script); }
		};
		// The object the view registered as a javascript interface named "mraidBridge".
		bridge = (MraidJavascriptInterface) shadowOf(view).getJavascriptInterface("mraidBridge");
		server = new StubAdServer(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void loadAd(String markup) {
		// The page is never fetched; calling onPageFinished directly runs the view's ready
		// sequence, and the idle runs whatever that posted.
		view.loadDataWithBaseURL(server.url("/"), markup, "text/html", "UTF-8", null);
		shadowOf(view).getWebViewClient().onPageFinished(view, server.url("/"));
		idleMainLooper();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls for up to 5 s in 20 ms steps, idling the main looper each time so that background
		// work posting back to it can finish. On timeout it returns quietly and leaves the failure
		// to the caller's assertion.
		for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idleMainLooper();
		}
	}

	@Test
	public void loadedAdGetsMraidAndIsReady() {
		loadAd("<html><head><script src=\"mraid.js\"></script></head><body>ad</body></html>");

		// The inline mraid object is inserted right after head, and the original mraid.js tag
		// remains as a script with src 'replacement'.
		String loaded = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(loaded.startsWith("<html><head><script>var mraid = {"));
		assertTrue(loaded.endsWith("</script><script src='replacement'></script></head><body>ad</body></html>"));
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// The first script declares the supported features; the fourth flag follows whether the
		// app holds the external-storage write permission. It then asks for the position, moves to
		// default and fires ready.
		assertEquals("mraid.setSupports(true,true,true," + (app.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0)
				+ ",true,true);mraid.getCurrentPosition();mraid.fireEvent('stateChange','default');mraid.fireReady();", js.get(0));
		assertEquals("mraid.fireEvent('sizeChange',0,0);", js.get(1));
		assertEquals(List.of("sizeChange", "MRAID_READY"), controller.calls);
		assertEquals("default", bridge.getState());
	}

	@Test
	public void mraidScriptGoesAfterBodyOrHtmlTagOrWrapsTheMarkup() {
		// Injection goes right after an opening body tag if there is one, otherwise after the
		// opening html tag with its attributes, otherwise the markup is wrapped in a new body.
		assertTrue(view.processData("<body><img src='mraid.js'></body>").startsWith("<body><script>var mraid"));
		String html = view.processData("<html lang=\"en\"><div>ad</div></html>");
		assertTrue(html.startsWith("<html lang=\"en\"><script>var mraid"));
		assertTrue(html.endsWith("</script><div>ad</div></html>"));
		String bare = view.processData("<div>ad</div>");
		assertTrue(bare.startsWith("<body><script>var mraid"));
		assertTrue(bare.endsWith("</script><div>ad</div></body>"));
	}

	@Test
	public void pageExpandedWithUrlStartsExpandedAndClosesThroughTheBanner() {
		// With this flag set before loading, the ready sequence reports expanded instead of
		// default, and close goes to the banner's closeResizedBanner.
		view.setIsExpandedBannerWithUrl();
		loadAd("<div>ad</div>");
		assertTrue(js.get(0).contains("mraid.fireEvent('stateChange','expanded');mraid.fireReady();"));
		assertEquals("expanded", bridge.getState());

		bridge.close();
		idleMainLooper();
		assertEquals("closeResizedBanner", controller.calls.get(controller.calls.size() - 1));
	}

	@Test
	public void expandAndCloseMoveTheStateAndLayout() {
		loadAd("<div>ad</div>");
		js.clear();
		controller.calls.clear();
		// Sets 320 x 50 on the view's own params; close must restore these values after expand.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.width = 320;
		params.height = 50;

		// mraid.expand() with no url: the bridge hands javascript's undefined as "undefined"
		bridge.expand("{\"useCustomClose\":false,\"isModal\":true}", "undefined");
		// Expand sets the width to MATCH_PARENT and reports its state first. Each move also calls
		// onSizeChange, so after close the default state change is the third script, following
		// expanded and one sizeChange.
		idleMainLooper();
		assertEquals("expanded", bridge.getState());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
		assertEquals("mraid.fireEvent('stateChange','expanded');", js.get(0));

		bridge.close();
		idleMainLooper();
		assertEquals(MraidState.DEFAULT, view.getMraidState());
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);
		assertEquals("mraid.fireEvent('stateChange','default');", js.get(2));
		assertEquals(List.of("sizeChange", "sizeChange"), controller.calls);
	}

	@Test
	public void resizeTakesSizeAndOffsetsThenCloseHidesFromDefault() {
		loadAd("<div>ad</div>");
		float density = app.getResources().getDisplayMetrics().density;

		// Values are in dp. With density d, the width becomes round(300·d) px and offsetY becomes
		// a top margin of round(20·d) px; at d = 1.5 that is 450 and 30.
		bridge.resize("{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20,\"customClosePosition\":\"top-right\",\"allowOffscreen\":true}");
		idleMainLooper();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		assertEquals("resized", bridge.getState());
		assertEquals(Math.round(300 * density), params.width);
		assertEquals(Math.round(20 * density), params.topMargin);

		// The first close goes from resized back to default. The second, from default, hides the
		// view: GONE, with the params reset to MATCH_PARENT and a zero margin.
		bridge.close();
		bridge.close();
		idleMainLooper();
		assertEquals("hidden", bridge.getState());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(0, params.topMargin);
	}

	@Test
	public void resizeWithoutSizeIsAnError() {
		// A resize without width and height fires an error naming resize, and the state stays
		// loading because no page was loaded.
		bridge.resize("{\"customClosePosition\":\"top-right\",\"allowOffscreen\":true}");
		idleMainLooper();
		assertEquals(List.of("mraid.fireEvent('error','resize properties need width and height','resize');"), js);
		assertEquals(MraidState.LOADING, view.getMraidState());
	}

	@Test
	public void twoPartExpandLoadsTheUrlExpanded() throws Exception {
		// The second part is served from the temporary folder. Expanding with its URL downloads it
		// in the background, hence the polling wait, and loads it with mraid injected and that URL
		// as base.
		Files.writeString(folder.getRoot().toPath().resolve("expanded.html"), "<html><head></head><body>big ad</body></html>");
		loadAd("<div>ad</div>");

		bridge.expand("{}", server.url("/expanded.html"));
		await(() -> shadowOf(view).getLastLoadDataWithBaseURL().data.contains("big ad"));
		assertEquals(server.url("/expanded.html"), shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.startsWith("<html><head><script>var mraid"));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);

		// Expanded is only reported once the page for the URL has finished.
		shadowOf(view).getWebViewClient().onPageFinished(view, server.url("/expanded.html"));
		idleMainLooper();
		assertEquals("expanded", bridge.getState());

		// close brings the banner's own ad back, and the next page starts in the default state
		bridge.close();
		idleMainLooper();
		// Close reloads the banner's original markup, wrapped in a body because it had none, with
		// the server root as base again.
		assertEquals(server.url("/"), shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.endsWith("<div>ad</div></body>"));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
		shadowOf(view).getWebViewClient().onPageFinished(view, server.url("/"));
		idleMainLooper();
		assertEquals("default", bridge.getState());
	}

	@Test
	public void expandAndResizeActOnlyFromTheDefaultOrResizedState() {
		loadAd("<div>ad</div>");
		// From expanded, resize is refused with an error naming that state. Two closes then go
		// through default to hidden, where both expand and resize are refused.
		bridge.expand("{}", "undefined");
		idleMainLooper();
		js.clear();
		bridge.resize("{\"width\":300,\"height\":250}");
		idleMainLooper();
		assertEquals("expanded", bridge.getState());
		assertEquals(List.of("mraid.fireEvent('error','resize not allowed in state expanded','resize');"), js);

		bridge.close();
		bridge.close();
		idleMainLooper();
		js.clear();
		bridge.expand("{}", "undefined");
		bridge.resize("{\"width\":300,\"height\":250}");
		idleMainLooper();
		assertEquals("hidden", bridge.getState());
		assertEquals(List.of("mraid.fireEvent('error','expand not allowed in state hidden','expand');",
				"mraid.fireEvent('error','resize not allowed in state hidden','resize');"), js);
	}

	@Test
	public void sizesAndPositionAreJsonInDp() {
		float density = app.getResources().getDisplayMetrics().density;
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		// Screen and max size are the display's pixels divided by density and rounded. Position
		// converts the view's bounds the same way, so a right of 320 dp and a bottom of 50 dp in
		// pixels read back as 320 and 50.
		String screen = "{\"width\":" + Math.round(width / density) + ",\"height\":" + Math.round(height / density) + "}";
		assertEquals(screen, bridge.getScreenSize());
		assertEquals(screen, bridge.getMaxSize());
		view.setRight(Math.round(320 * density));
		view.setBottom(Math.round(50 * density));
		assertEquals("{\"x\":0,\"y\":0,\"width\":320,\"height\":50}", bridge.getCurrentPosition());
		assertEquals("2.0", bridge.getVersion());
		assertEquals("inline", bridge.getPlacementType());
	}

	@Test
	public void linksAndOpenLaunchTheBrowser() {
		// The WebView does not load links itself (true is returned); they are opened as
		// ACTION_VIEW through the application, which needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url("/click")));
		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals(server.url("/click"), click.getDataString());
		assertTrue((click.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		bridge.open(server.url("/landing"));
		assertEquals(server.url("/landing"), shadowOf(app).getNextStartedActivity().getDataString());
		// AdClickThru opens its argument "0" only when argument "2" is true; with false, no
		// activity is started.
		bridge.onVpaidEvent("AdClickThru", "{\"0\":\"" + server.url("/thru") + "\",\"1\":\"id\",\"2\":true}");
		assertEquals(server.url("/thru"), shadowOf(app).getNextStartedActivity().getDataString());
		bridge.onVpaidEvent("AdClickThru", "{\"0\":\"" + server.url("/own") + "\",\"1\":\"id\",\"2\":false}");
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void playVideoAndCalendarEventStartTheirApps() {
		bridge.playVideo(server.url("/ad.mp4"));
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals(server.url("/ad.mp4"), video.getDataString());

		// A valid event becomes an ACTION_INSERT on the calendar events URI. Its description
		// becomes the title, and its start, parsed with its offset, becomes the begin time in
		// epoch milliseconds.
		bridge.createCalendarEvent("{\"description\":\"Match\",\"location\":\"Ground\",\"start\":\"2026-12-24T09:00-08:00\"}");
		Intent event = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
		assertEquals("Match", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1798131600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		// A start that cannot be parsed fires the calendar error event and starts no intent.
		bridge.createCalendarEvent("{\"description\":\"Match\",\"start\":\"Christmas\"}");
		idleMainLooper();
		assertEquals(List.of("mraid.fireEvent('error','bad calendar event','createCalendarEvent');"), js);
	}

	@Test
	public void storePictureSavesTheImage() throws Exception {
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(folder.getRoot().toPath().resolve("ad.png"), image);
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The stream is registered for the first image URI the resolver hands out on insert, so
		// saved collects whatever the view writes there; the test waits until all bytes arrive.
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

		bridge.storePicture(server.url("/ad.png"));
		await(() -> saved.size() == image.length);
		// The display name and MIME type come from the downloaded URL.
		assertEquals("ad.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertTrue(java.util.Arrays.equals(image, saved.toByteArray()));
	}

	@Test
	public void orientationPropertiesReachTheListener() {
		// The listener must get the defaults, allow true and force none, before the ad's own
		// values.
		view.setOnSetOrientationPropertiesListener(controller);
		bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
		idleMainLooper();
		assertEquals(List.of("orientation true none", "orientation false landscape"), controller.calls);
	}

	@Test
	public void eventsReachTheAdWithTheirArguments() {
		view.fireViewableChange(true);
		// Arguments are formatted by type: strings and the double are quoted, while the int and
		// the boolean appear bare.
		view.fireEvent(MraidEvent.ERROR, new Object[] { "no fill", 3, false, 2.5 });
		idleMainLooper();
		assertEquals(List.of("mraid.fireEvent('viewableChange',true);", "mraid.fireEvent('error','no fill',3,false,'2.5');"), js);
	}

	@Test
	public void bannerClosePlayPauseAndVpaidClose() {
		// Closing the expanded banner goes straight to the controller's closeResizedBanner.
		view.onExpandedBannerClose();
		assertEquals(List.of("closeResizedBanner"), controller.calls);

		// The play/pause listener maps onto the WebView's onPause and onResume.
		controller.playPause.onPause();
		assertTrue(shadowOf(view).wasOnPauseCalled());
		controller.playPause.onPlay();
		assertTrue(shadowOf(view).wasOnResumeCalled());

		loadAd("<div>ad</div>");
		// useCustomClose is passed on to the controller, and AdUserClose from the default state
		// hides the ad.
		bridge.useCustomClose(true);
		bridge.onVpaidEvent("AdUserClose", "{}");
		idleMainLooper();
		assertTrue(controller.calls.contains("useCustomClose true"));
		assertEquals("hidden", bridge.getState());
	}

	@Test
	public void impressionUrlIsTakenFromTheMarkup() {
		view.findImpressionURI("<img src='events.evriria.test/t?ev=22&id=5' width=1>");
		assertEquals("http://events.evriria.test/t?ev=18&id=5", view.mraidImpressionUriStr);
		view.findImpressionURI("<img src=\"events.evriria.test/t?ev=22&id=6\">");
		assertEquals("http://events.evriria.test/t?ev=18&id=6", view.mraidImpressionUriStr);
	}
}
