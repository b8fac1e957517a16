/*
 * Stand-in for the Pokkt SDK (not available here): init succeeds with an app id and key; a cached
 * video is ready at once, and shown it plays through and closes. Its state is process-wide.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.app.pokktsdk.delegates.PokktInitDelegate;

import java.util.HashSet;
import java.util.Set;

public class PokktManager {
	static final String TAG = "PokktManager";
	public static boolean debug = false;
	public static PokktConfig config;
	public static final Set<AdConfig> cachedAds = new HashSet<AdConfig>();
	/** Ads shown so far. */
	public static int shownAds = 0;
	/** Calls of checkCampaignAvailable and getPendingCoins. */
	public static int campaignChecks = 0, pendingCoinChecks = 0;
	private static PokktInitDelegate initDelegate;

	public static void setDebug(Context context, boolean isDebug) {
		debug = isDebug;
	}

	public static void setInitDelegate(PokktInitDelegate delegate) {
		initDelegate = delegate;
	}

	public static void initPokkt(Activity activity, PokktConfig pokktConfig) {
		boolean success = pokktConfig.applicationId != null && pokktConfig.securityKey != null;
		config = success ? pokktConfig : null;
		Log.i(TAG, "init " + (success ? "done" : "failed") + " for user " + pokktConfig.thirdPartyUserId);
		if (initDelegate != null) {
			initDelegate.onPokktInitialised(success, success ? "" : "missing app id or key");
		}
	}

	public static void cacheAd(Activity activity, AdConfig adConfig) {
		if (config == null) {
			return;
		}
		cachedAds.add(adConfig);
		Log.i(TAG, "ad cached: " + adConfig);
	}

	public static void showAd(Activity activity, AdConfig adConfig) {
		if (!PokktState.isAdAvailable(adConfig)) {
			Log.i(TAG, "no ad to show");
			return;
		}
		cachedAds.remove(adConfig);
		shownAds++;
		Log.i(TAG, "ad shown, played and closed: " + adConfig);
	}

	public static void checkCampaignAvailable(Activity activity, PokktConfig pokktConfig) {
		campaignChecks++;
		Log.i(TAG, "campaign check: " + (pokktConfig != null && pokktConfig == config ? "none running" : "not initialised"));
	}

	public static void getPendingCoins(Activity activity, PokktConfig pokktConfig) {
		pendingCoinChecks++;
		Log.i(TAG, "pending coins: " + (pokktConfig != null && pokktConfig == config ? "0" : "not initialised"));
	}
}
