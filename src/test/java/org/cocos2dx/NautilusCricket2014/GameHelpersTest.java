/*
 * Checks, one test each, how the started game activity drives its ad helpers: the interstitial and
 * rewarded videos, the Tapjoy offer wall, the Pokkt video and the Mobvista offer wall. The ad SDK
 * classes keep their state in static fields that outlive a single test. The setup therefore resets
 * those fields first and only then builds the activity, because the activity's start reads them;
 * for example, it credits the Mobvista rewards seeded here. Each test then calls one helper and
 * checks the intent it started, the SDK counters, the app's fields or exact log lines.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.pokktsdk.PokktManager;
import com.mobvista.msdk.out.MVOfferWallHandler;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import seventynine.sdk.DisplayAds;
import seventynine.sdk.SeventynineAdSDK;

/** The game's ad jobs, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	/**
	 * Kept so that a test can drive the activity's lifecycle further, as the Pokkt test does with
	 * pause and resume.
	 */
	private ActivityController<NautilusCricket2014> controller;
	private NautilusCricket2014 app;

	@Before
	public void start() {
		SeventynineAdSDK.fill = true;
		SeventynineAdSDK.cachedZones.clear();
		Tapjoy.balance = 0;
		PokktManager.cachedAds.clear();
		PokktManager.shownAds = 0;
		// Two rewards, 5 and 7, so the start credits 5 + 7 = 12 coins, the figure that later tests
		// build on.
		MVOfferWallHandler.rewards.clear();
		MVOfferWallHandler.rewards.add(new OfferWallRewardInfo("gold", 5));
		MVOfferWallHandler.rewards.add(new OfferWallRewardInfo("gems", 7));
		// Robolectric's setup runs create, start and resume, so the helpers exist and have been
		// set going by the time this returns.
		controller = Robolectric.buildActivity(NautilusCricket2014.class).setup();
		app = controller.get();
	}

	private Intent nextAd() {
		// Robolectric returns and removes the oldest started-activity intent not yet taken, or
		// null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Plays the ad activity the helper started through to its close. */
	private void play(Intent ad) {
		Robolectric.buildActivity(DisplayAds.class, ad).setup();
	}

	private boolean logged(String message) {
		// Compares the whole message exactly, over every line logged under the app's tag since the
		// activity was built, setup included.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NautilusCricket2014.TAG)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startCreatesTheHelpersAndSetsThemGoing() {
		assertSame(app, NautilusCricket2014.pInstance);
		assertNotNull(app.seventyninesHelper);
		assertNotNull(app.tapjoyHelper);
		assertNotNull(app.pokktHelper);
		assertTrue(SeventynineAdSDK.initialised);
		assertTrue(Tapjoy.isConnected());
		assertNotNull(PokktManager.config);
		assertTrue(app.pokktHelper.isIncentAdAvailable());
		assertNotNull(app.mobvistaIntegration.mOfferWallHandler);
		assertEquals("5933", app.mobvistaIntegration.mOfferWallHandler.properties.get("unit_id"));
		assertEquals(R.color.mobvista_offerwall_blue,
				app.mobvistaIntegration.mOfferWallHandler.properties.get("offerwall_title_font_color"));
	}

	@Test
	public void videoAdShowsWhenReadyAndCreditsOnFinish() {
		app.seventyninesHelper.showinterstitialVideo();
		Intent ad = nextAd();
		assertEquals(DisplayAds.class.getName(), ad.getComponent().getClassName());
		assertEquals("19064", ad.getStringExtra("zoneId"));
		assertEquals("mid", ad.getStringExtra("adLocation"));
		assertTrue(app.isAdShow);
		play(ad);
		// The 12 coins are the Mobvista credits from setup, and this video adds 0 to them.
		assertTrue(logged("earningAdFinish 0, coins 12"));
		// the ready flag is cleared: the helper asks the SDK again, which has no ad now
		SeventynineAdSDK.fill = false;
		assertFalse(app.seventyninesHelper.isAdAvailable());
	}

	@Test
	public void noAdReadyShowsNothing() {
		SeventynineAdSDK.fill = false;
		app.seventyninesHelper.showinterstitialVideo();
		app.seventyninesHelper.showinterstitialReward();
		assertNull(nextAd());
		assertFalse(app.isAdShow);
	}

	@Test
	public void rewardedVideoIsGatedToOneShowUntilClose() {
		// a check while no ad is ready, or before the show, uses up nothing
		SeventynineAdSDK.fill = false;
		assertFalse(app.seventyninesHelper.isRewardeVideoAdAvailable());
		SeventynineAdSDK.fill = true;
		assertTrue(app.seventyninesHelper.isRewardeVideoAdAvailable());
		app.seventyninesHelper.showinterstitialReward();
		Intent ad = nextAd();
		// The rewarded video uses zone 18998, not the interstitial video's 19064.
		assertEquals("18998", ad.getStringExtra("zoneId"));
		// the show uses up the gate until the ad closes
		assertFalse(app.seventyninesHelper.isRewardeVideoAdAvailable());
		play(ad);
		// Closing the ad sets isOneTimeCall and opens the gate again.
		assertTrue(app.seventyninesHelper.isOneTimeCall);
		assertTrue(app.seventyninesHelper.isRewardeVideoAdAvailable());
	}

	@Test
	public void tapjoyOfferWallShowsAndAsksTheBalanceOnDismiss() {
		TJEarnedCurrencyListener onConnect = Tapjoy.earnedCurrencyListener;
		assertNotNull(onConnect);
		// Cleared so that index 0 below is the first Tapjoy line from this call, not one from the
		// connect at start.
		ShadowLog.clear();
		app.tapjoyHelper.callShowOffers();
		assertNotSame(onConnect, Tapjoy.earnedCurrencyListener);
		// Runs the work the offer wall posted to the main looper, which logs the lines up to index
		// 3. The last of these is the balance query on dismiss, which reads 0 because the setup
		// reset the balance.
		ShadowLooper.idleMainLooper();
		assertEquals("placement Realcricket_offerwall_mm requested", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
		assertEquals("balance 0 coins", ShadowLog.getLogsForTag("Tapjoy").get(3).msg);
	}

	@Test
	public void tapjoyMakesNoRequestWhenNotConnected() {
		Tapjoy.connected = false;
		ShadowLog.clear();
		app.tapjoyHelper.callShowOffers();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowLog.getLogsForTag("Tapjoy").isEmpty());
	}

	@Test
	public void pokktShowsTheRewardedVideoAndChecksOnResume() {
		// Taken as a base because the start's own resume may already have counted checks.
		int checks = PokktManager.campaignChecks;
		app.pokktHelper.showinterstitial();
		assertEquals(1, PokktManager.shownAds);
		assertFalse(app.pokktHelper.isIncentAdAvailable());
		// This resume runs the campaign check and the pending-coins check once each. The second
		// assert holds only while both counters have moved together so far, since the setup resets
		// neither of them.
		controller.pause().resume();
		assertEquals(checks + 1, PokktManager.campaignChecks);
		assertEquals(checks + 1, PokktManager.pendingCoinChecks);
	}

	@Test
	public void mobvistaCreditsRewardsAtSetupAndWhenEarned() {
		// the setup query credits each entry through earningAdFinish1
		assertEquals(12, app.coins.get());
		assertTrue(logged("earningAdFinish1 5, coins 5"));
		app.mobvistaIntegration.showOfferwall();
		// showOfferwall credits both entries again through earningAdFinish: 12 + 5 + 7 = 24, with
		// the 7 logged last.
		assertEquals(24, app.coins.get());
		assertTrue(logged("earningAdFinish 7, coins 24"));
	}
}
