/*
 * Runs each job of the ad view the way an app would and checks both sides of it: the requests the
 * local ad server recorded and the ordered list of listener events. Views come from newAdView, so
 * they report into the shared events list and have their refresh stopped after the test. waitFor
 * and finishPageLoad pump the Robolectric main looper while server and SDK threads do their work,
 * and many steps only show up once the loading web view's page load has been finished by hand.
 * Interstitial tests also read the static HtmlAdContent.tracker, which the base class resets to
 * null before every test, so an active tracker always belongs to the current test.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorvero.android.ads.common.AdWebViewClient;
import com.dorvero.android.ads.common.html.content.HtmlAdContent;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;

import org.cocos2dx.NautilusCricket2014.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.VmaxAdServer;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;

/** The ad view's jobs, each run as an app would, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class VmaxAdViewJobsTest extends VmaxTestSupport {

	/**
	 * Returns a banner for spot html1 whose ad is on screen. The load is requested, the loading
	 * web view's page load is completed by hand because Robolectric's WebView does not finish one
	 * by itself, and the call blocks until the listener has heard load.
	 */
	private VmaxAdView loadedBanner() {
		VmaxAdView view = newAdView("html1", VmaxAdView.UX_BANNER);
		view.loadAd();
		finishPageLoad(view);
		waitFor(() -> events.contains("load"));
		return view;
	}

	private VmaxAdView shownInterstitial() {
		VmaxAdView view = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		view.loadAd();
		waitFor(() -> HtmlAdContent.tracker != null && HtmlAdContent.tracker.isActive());
		return view;
	}

	@Test
	public void initAsksForMissingPermissionsAndTellsVersion() {
		// READ_PHONE_STATE is granted beforehand, so the permission request checked below must
		// hold only the four permissions still missing, in this order.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		VmaxSdk.init(activity);
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertEquals(Constants.LIBRARY_VERSION, VmaxSdk.getSDKVersion());
	}

	@Test
	public void viewsFromCodeAndXmlTakeTheirUxType() {
		// A frame view is reported with the interstitial UX type; only isFrameAd and the FRAME
		// placement still tell it apart from a plain interstitial.
		VmaxAdView frame = new VmaxAdView(activity, "f", VmaxAdView.UX_FRAME);
		assertEquals(VmaxAdView.UX_INTERSTITIAL, frame.getUxType());
		assertTrue(frame.isFrameAd());
		assertEquals(VmaxAdView.PlacementType.FRAME, frame.getPlacementType());
		// An inline display view counts as a banner, sets isInlineDisplay and gets a transparent
		// background, unlike the black background of the XML interstitial below.
		VmaxAdView inline = new VmaxAdView(activity, "i", VmaxAdView.UX_INLINE_DISPLAY);
		assertEquals(VmaxAdView.UX_BANNER, inline.getUxType());
		assertTrue(inline.isInlineDisplay);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) inline.getBackground()).getColor());
		assertTrue(new VmaxAdView(activity, "n", VmaxAdView.UX_NATIVE).isNativeAd());

		// Robolectric builds the attribute set an XML layout would pass, so this covers the layout
		// constructor reading adspotId and uxType.
		VmaxAdView fromXml = new VmaxAdView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.adspotId, "xmlspot").addAttribute(R.attr.uxType, "1").build());
		assertEquals("xmlspot", fromXml.getAdSpotId());
		assertEquals(VmaxAdView.UX_INTERSTITIAL, fromXml.getUxType());
		assertEquals(Color.BLACK, ((ColorDrawable) fromXml.getBackground()).getColor());
	}

	@Test
	public void bannerShowsServerAdAndRefreshesAtServerRate() throws Exception {
		VmaxAdView view = loadedBanner();
		// A load request carries an=1, while cacheThenShowAndShowWithoutCache expects an=2 for a
		// request made through cacheAdWithOrientation.
		String request = adRequest("html1");
		assertTrue(request, request.contains("an=1"));
		// The ad's WebView is child 0 of the view, and its last URL being a javascript: URL shows
		// that the content was handed to it through script.
		WebView shown = (WebView) view.getChildAt(0);
		assertTrue(shadowOf(shown).getLastLoadedUrl().startsWith("javascript:"));
		// A plain banner load reports exactly present and then load, in that order.
		assertEquals(Arrays.asList("present", "load"), events);

		// the server's rate is 1 s: a refresh request follows, sent with rr=1 and the server's extras
		waitFor(() -> server.requests.size() >= 2);
		assertTrue(server.requests.get(1), server.requests.get(1).contains("rr=1"));
		assertTrue(server.requests.get(1).contains("session=s1"));
		// By the time the refresh request has gone out, the listener has also been told dismiss.
		assertTrue(events.contains("dismiss"));

		// paused, the refreshed ad stays; resumed, the next refresh follows
		finishPageLoad(view);
		view.pauseRefresh();
		int paused = server.requests.size();
		// 1.5 s of wall time spans more than one 1 s interval, and idling the main looper runs
		// anything the timer posted, so an unchanged request count shows the pause held.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(paused, server.requests.size());
		view.resumeRefresh();
		// paused was captured before the wait, so any new request after resumeRefresh ends it.
		waitFor(() -> server.requests.size() > paused);

		finishPageLoad(view);
		// The visibility toggles are checked on the ad that was fetched after resuming, once its
		// page load is finished.
		view.hideBanner();
		assertEquals(View.GONE, view.getVisibility());
		view.showBanner();
		assertEquals(View.VISIBLE, view.getVisibility());
		// stopRefresh is checked the same way as the pause: no request may follow within 1.5 s
		// plus a looper idle.
		view.stopRefresh();
		int sent = server.requests.size();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(sent, server.requests.size());
	}

	@Test
	public void inlineDisplayNeedsAValidSize() {
		VmaxAdView bad = newAdView("html1", VmaxAdView.UX_INLINE_DISPLAY);
		Map<String, String> settings = new HashMap<String, String>();
		settings.put(VmaxAdSettings.AdSettings_sbd, "123x45");
		bad.setAdSettings(settings);
		// 123x45 is not accepted as an inline size, and the failure is already in events when
		// loadAd returns, since no wait comes before the check.
		bad.loadAd();
		assertEquals(Arrays.asList("fail:Cannot request Ad due to invalid Inline Ad Settings."), events);

		events.clear();
		VmaxAdView good = newAdView("html1", VmaxAdView.UX_INLINE_DISPLAY);
		settings = new HashMap<String, String>();
		// A supported size and a scale pass the check and are forwarded to the server as sbd and
		// scale.
		settings.put(VmaxAdSettings.AdSettings_sbd, VmaxAdSize.AdSize_300x250);
		settings.put(VmaxAdSettings.AdSettings_scale, "50");
		good.setAdSettings(settings);
		good.loadAd();
		finishPageLoad(good);
		waitFor(() -> events.contains("load"));
		assertTrue(adRequest("html1").contains("sbd=300x250"));
		assertTrue(adRequest("html1").contains("scale=50"));
	}

	@Test
	public void interstitialShowsFullScreenAndDismissesOnClose() {
		VmaxAdView view = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		activity.setContentView(view);
		// The requested orientation reaches the activity as soon as the load starts, and one
		// looper pass is enough for the dummy popup to be showing.
		view.loadAdWithOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ShadowLooper.idleMainLooper();
		assertTrue(view.dummyPopup.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		waitFor(() -> HtmlAdContent.tracker != null && HtmlAdContent.tracker.isActive());
		assertTrue(events.contains("present"));
		assertTrue(events.contains("load"));
		// Three seconds of looper time run the delayed messages posted after presentation, after
		// which the dummy popup must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(view.dummyPopup.isShowing());

		// The close is sent through the view's own client with an unrelated WebView; it stops the
		// tracker, reports dismiss last and resets the activity to an unspecified orientation.
		view.webViewClient.shouldOverrideUrlLoading(new WebView(activity), "mraid://close");
		assertFalse(HtmlAdContent.tracker.isActive());
		assertEquals("dismiss", events.get(events.size() - 1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void slowInterstitialLoadShowsCloseButtonAndBackCancels() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		server.stop();
		// This server blocks in resolve until the latch opens or 30 s pass, so the ad response
		// stays pending while looper time is advanced.
		server = new VmaxAdServer(new File("src/test/resources/vmax")) {
			@Override
			protected String resolve(HttpExchange exchange) {
				try {
					answer.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return super.resolve(exchange);
			}
		};
		// The replacement server has its own address, so the SDK's ad URL must be pointed at it
		// again.
		Constants.AD_SERVER_URL = server.adUrl();
		VmaxAdView view = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		view.loadAd();
		// The request is already recorded while resolve is still blocked, so this wait only shows
		// that the request went out.
		waitFor(() -> adRequest("htmlint") != null);
		assertEquals(View.GONE, view.closeButton.getVisibility());
		// After 21 s of looper time with no answer, the close button is visible while the popup
		// still shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(View.VISIBLE, view.closeButton.getVisibility());
		assertTrue(view.dummyPopup.isShowing());
		// back as a phone delivers it: through the popup's own window
		View popupWindow = view.dummyPopup.getContentView().getRootView();
		popupWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popupWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(view.dummyPopup.isShowing());
		// Back cancels the pending load: the popup closes and the listener hears a single timeout
		// failure.
		assertEquals(Arrays.asList("fail:Timed out"), events);
		// Releasing the latch lets the late answer through; the repeated check shows that it adds
		// no event after the cancel.
		answer.countDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("fail:Timed out"), events);
	}

	@Test
	public void cacheThenShowAndShowWithoutCache() {
		VmaxAdView empty = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		// showAd with nothing cached fails at once, through the cache failure callback rather than
		// the load one.
		empty.showAd();
		assertEquals(Arrays.asList("cachefail:Ad not cached"), events);

		events.clear();
		VmaxAdView view = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		// Caching with an orientation stores it without applying it: the activity stays
		// unspecified until showAd, and no tracker is active while the ad is only cached.
		view.cacheAdWithOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		finishPageLoad(view);
		waitFor(() -> events.contains("cache"));
		assertTrue(adRequest("htmlint").contains("an=2"));
		assertTrue(HtmlAdContent.tracker == null || !HtmlAdContent.tracker.isActive());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		view.showAd();
		waitFor(() -> HtmlAdContent.tracker != null && HtmlAdContent.tracker.isActive());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// showAd while the request is in flight shows the ad when it arrives
		HtmlAdContent.tracker.stop();
		VmaxAdView pending = newAdView("htmlint", VmaxAdView.UX_INTERSTITIAL);
		pending.cacheAd();
		// showAd comes right after cacheAd, before any answer, so it must take effect once the ad
		// arrives.
		pending.showAd();
		finishPageLoad(pending);
		waitFor(() -> HtmlAdContent.tracker.isActive());
	}

	@Test
	public void tapsOpenSmsDialerAndBrowserAfterWillLeaveApp() {
		Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com"));
		for (Intent intent : new Intent[] { sms, dial, web }) {
			// Each intent gets a resolved handler in the package manager, so starting it records
			// an activity start.
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "apps." + intent.getScheme();
			info.activityInfo.name = "Handler";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
		}
		VmaxAdView view = loadedBanner();
		WebView shown = (WebView) view.getChildAt(0);
		events.clear();

		// The client returns true for sms, splits off ;body=, percent-decodes it into sms_body and
		// keeps only sms:12345 as the data, so Hi%20there%3B%20bye becomes Hi there; bye.
		assertTrue(view.webViewClient.shouldOverrideUrlLoading(shown, "sms:12345;body=Hi%20there%3B%20bye"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("sms:12345"), started.getData());
		assertEquals("Hi there; bye", started.getStringExtra("sms_body"));
		view.webViewClient.shouldOverrideUrlLoading(shown, "tel:555");
		assertEquals(Uri.parse("tel:555"), shadowOf(activity).getNextStartedActivity().getData());
		view.webViewClient.shouldOverrideUrlLoading(shown, "http://127.0.0.1/offer");
		assertEquals(Uri.parse("http://127.0.0.1/offer"), shadowOf(activity).getNextStartedActivity().getData());
		// Each of the three taps reports leave exactly once.
		assertEquals(Arrays.asList("leave", "leave", "leave"), events);

		view.webViewClient.shouldOverrideUrlLoading(shown, "mraid://expand");
		assertTrue(HtmlAdContent.tracker.isActive());
		view.webViewClient.shouldOverrideUrlLoading(shown, "mraid://close");
		assertEquals(shown, view.getChildAt(0));
		assertEquals(Arrays.asList("leave", "leave", "leave", "expand", "collapse"), events);

		// a client that was never handed the ad's content still opens the browser
		AdWebViewClient bare = new AdWebViewClient(true, view);
		bare.markReady(false);
		bare.shouldOverrideUrlLoading(shown, "http://127.0.0.1/other");
		assertEquals(Uri.parse("http://127.0.0.1/other"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void blockingTargetingAndControls() {
		VmaxAdView blocked = newAdView("html1", VmaxAdView.UX_BANNER);
		blocked.setBlockAd(true);
		blocked.loadAd();
		blocked.setBlockAd(false);
		VmaxAdView sessions = newAdView("html1", VmaxAdView.UX_BANNER);
		// With a session count of 1, this load is refused with the session block message.
		sessions.setShowAdsSessionCount(1);
		sessions.loadAd();
		sessions.finish();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("x");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("40410");
		// The operator code is set before the country view is made, and with INDIA excluded and
		// the unlisted flag on, this load is refused.
		VmaxAdView country = newAdView("html1", VmaxAdView.UX_BANNER);
		country.setBlockCountries(new Vector<CountryNames>(Arrays.asList(CountryNames.INDIA)), CountryAttributes.EXCLUDE,
				true);
		country.loadAd();
		// No wait precedes this check, so all three refusals are reported before their loadAd
		// calls return, in call order.
		assertEquals(Arrays.asList("fail:Block ad feature enabled", "fail:Block Ads for session feature enabled",
				"fail:Block country feature enabled"), events);
		country.setBlockCountries(new Vector<CountryNames>(Arrays.asList(CountryNames.INDIA)), CountryAttributes.INCLUDE,
				false);

		events.clear();
		VmaxAdView view = newAdView("html1", VmaxAdView.UX_BANNER);
		view.setTestDevices(VmaxAdView.TEST_FOR_ALL_DEVICES);
		view.setGender("male");
		view.setAge("30");
		view.setCity("Pune");
		view.setKeyword("cricket");
		view.setLoginId("u1");
		view.setAdviewBackgroundColor("#112233");
		// The hex color string is parsed right away into an opaque ColorDrawable, 0xFF112233.
		assertEquals(0xFF112233, ((ColorDrawable) view.getBackground()).getColor());
		view.loadAd();
		finishPageLoad(view);
		waitFor(() -> events.contains("load"));
		String request = adRequest("html1");
		// Each setter becomes a query parameter: TEST_FOR_ALL_DEVICES gives test=1, and the
		// keyword travels as kw.
		for (String value : new String[] { "test=1", "gender=male", "age=30", "city=Pune", "kw=cricket", "loginid=u1" }) {
			assertTrue(request, request.contains(value));
		}
		// cancelAd removes the ad's views, returns the state to STATE_DEFAULT and reports dismiss
		// last.
		view.cancelAd();
		assertEquals(0, view.getChildCount());
		assertEquals("STATE_DEFAULT", view.getAdState());
		assertEquals("dismiss", events.get(events.size() - 1));
	}

	@Test
	public void offlineDialogRetriesTheLoad() {
		// With the server stopped the request fails, and setDisplayOffline(true) turns that
		// failure into an offline dialog with Retry and Exit.
		server.stop();
		VmaxAdView view = newAdView("html1", VmaxAdView.UX_BANNER);
		view.setDisplayOffline(true);
		view.loadAd();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("offline"));
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Retry loads again against the still stopped server, which fails once more and raises a
		// new dialog, so the latest dialog changes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}
}
