/*
 * Checks the rules beneath the ad view's jobs one at a time: the refresh timer's lower bound, how
 * AdConfig reads server response headers, country blocking by SIM and by the server's country
 * lookup, and which failure text each failure path sends to the listener. The tests use the base
 * class's local server, events list and waitFor. Country cases go through countryBlocked, which
 * sets the SIM operator before the view exists.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.dorvero.android.ads.common.RefreshTimer;
import com.dorvero.android.ads.network.config.AdConfig;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;
import com.dorvero.android.ads.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the ad view's jobs rest on: refresh rate, response headers, country block, error paths. */
@RunWith(RobolectricTestRunner.class)
public class VmaxAdViewRulesTest extends VmaxTestSupport {

	@Test
	public void refreshUnder30SecondsNeedsTheServersRate() throws Exception {
		// An AtomicInteger is used because the listener may be called from the timer's own thread
		// while the test thread reads the count.
		final AtomicInteger refreshes = new AtomicInteger();
		RefreshTimer timer = new RefreshTimer(new RefreshTimer.RefreshListener() {
			@Override
			public void onCallRefresh() {
				refreshes.incrementAndGet();
			}
		});
		timer.setRefreshRate(1);
		timer.startRefresh();
		// A 1 s rate is ignored while short intervals are not allowed, so no refresh comes within
		// 1.6 s.
		Thread.sleep(1600);
		assertEquals("1 s is ignored, 30 s stays", 0, refreshes.get());

		// Once short intervals are allowed, setting the rate again is enough to start refreshing;
		// no second startRefresh is needed.
		timer.setAllowShortInterval(true);
		timer.setRefreshRate(1);
		waitFor(() -> refreshes.get() == 1);

		timer.startRefresh();
		// release after startRefresh stops the timer: no further call comes within 1.6 s, and
		// isRunning is false.
		timer.release();
		Thread.sleep(1600);
		assertEquals("released timer stays quiet", 1, refreshes.get());
		assertFalse(timer.isRunning());
	}

	@Test
	public void adConfigReadsHeadersAndCopesWithNone() {
		// With no headers every getter falls back: -1 UX type, 0 refresh, null mediation and
		// reward, no HTML, empty extras, and the app's orientation passed through.
		AdConfig none = new AdConfig(null);
		assertEquals(-1, none.getUxType());
		assertEquals(0, none.getRefreshRate());
		assertEquals(null, none.getMediation());
		assertEquals(null, none.getRewardHeader());
		assertFalse(none.isHtmlContent());
		assertTrue(none.getExtras().isEmpty());
		assertEquals(-1, none.getScreenOrientation(-1));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-VSERV-UXTYPE", "2");
		headers.put("X-VSERV-REFRESH", "soon");
		headers.put("X-VSERV-ORIENTATION", "landscape");
		headers.put("X-VSERV-EXTRAS", "{\"a\":\"1\",\"b\":2}");
		headers.put("X-VSERV-MEDIATION", " {\"partner\":\"X\"} ");
		AdConfig config = new AdConfig(headers);
		assertEquals("a frame spot is an interstitial", 1, config.getUxType());
		assertEquals("a bad number is no rate", 0, config.getRefreshRate());
		// landscape maps to SENSOR_LANDSCAPE only when the app passes -1; any other app value is
		// returned as given.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, config.getScreenOrientation(-1));
		assertEquals("the app's choice wins", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				config.getScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		// Extras values come back as strings, so the JSON number 2 reads as "2".
		assertEquals("1", config.getExtras().get("a"));
		assertEquals("2", config.getExtras().get("b"));
		// The padded mediation header is parsed as JSON, and its toString has no surrounding
		// spaces.
		assertEquals("{\"partner\":\"X\"}", config.getMediation().toString());
	}

	private VmaxAdView countryBlocked(String simOperator, CountryAttributes attributes, boolean unlisted) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(simOperator);
		VmaxAdView view = newAdView("html1", VmaxAdView.UX_BANNER);
		// Both INDIA and SRI_LANKA are on the list, and loadAd is called at once, so callers check
		// events right after.
		view.setBlockCountries(new Vector<CountryNames>(Arrays.asList(CountryNames.INDIA, CountryNames.SRI_LANKA)),
				attributes, unlisted);
		view.loadAd();
		return view;
	}

	@Test
	public void countryBlockFollowsTheListsAndTheUnlistedFlag() {
		countryBlocked("31001", CountryAttributes.INCLUDE, false);
		// INCLUDE with the flag off refuses a SIM country that is not on the list, before any
		// request is sent.
		assertEquals("an unlisted SIM country with the flag off", Arrays.asList("fail:Block country feature enabled"), events);
		// a listed SIM country (Sri Lanka) is let through; the server's country (India, listed too) then agrees
		countryBlocked("41302", CountryAttributes.INCLUDE, false);
		waitFor(() -> adRequest("html1") != null);
		// events is not cleared between the two views, so a size of 1 means the second view added
		// no failure of its own.
		assertEquals(1, events.size());
	}

	@Test
	public void serverCountryAppliesToTheSameRequest() {
		// no SIM: the server's answer (404, India) decides before the ad request goes out
		countryBlocked("", CountryAttributes.EXCLUDE, true);
		// This refusal depends on the country lookup, so it arrives only after waiting, and
		// adRequest stays null because no ad request was sent.
		waitFor(() -> events.size() == 1);
		assertEquals(Arrays.asList("fail:Block country feature enabled"), events);
		assertEquals(null, adRequest("html1"));
	}

	@Test
	public void failuresReachTheListener() {
		newAdView("", VmaxAdView.UX_BANNER).loadAd();
		newAdView("native1", VmaxAdView.UX_NATIVE).loadAd();
		VmaxAdView nofill = newAdView("nofill", VmaxAdView.UX_BANNER);
		nofill.loadAd();
		// The first three failures are awaited together, and the wrong-UX view loads only after
		// they arrive, so its failure is always fourth.
		waitFor(() -> events.size() == 3);
		VmaxAdView wrongUx = newAdView("html1", VmaxAdView.UX_INTERSTITIAL);
		wrongUx.loadAd();
		waitFor(() -> events.size() == 4);
		assertEquals(Arrays.asList("fail:AdSpot Id not set",
				"fail:Wrong Api usage for Native Ad. Please use CacheAd() on adView to prefetch the ad and render it later.",
				"fail:No Ad in Inventory", "fail:Wrong UX type given for the AdSpot ID"), events);

		events.clear();
		server.stop();
		newAdView("html1", VmaxAdView.UX_BANNER).loadAd();
		waitFor(() -> events.size() == 1);
		assertEquals("unreachable server: empty error text", "fail:", events.get(0));

		events.clear();
		// With no active network the failure comes at once, before any request is sent.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		newAdView("html1", VmaxAdView.UX_BANNER).loadAd();
		assertEquals(Arrays.asList("fail:No Internet Connection.Please enable your network connection to get Ads."), events);
	}

	@Test
	public void networkStateWithoutAWifiRadio() {
		// Removing the wifi NetworkInfo checks that getNetworkState still answers when none is
		// present.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals("2", Utility.getNetworkState(activity));
	}
}
