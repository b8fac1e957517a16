/*
 * Loads one placement's video ad and passes it on to a controller. loadModule first asks
 * AppModuleCache for a valid ad; on a hit it goes straight to onModuleCompleted. Otherwise it
 * builds the ad from adData and hands it to AppVideoModuleController.loadVideoFile with this
 * loader as the listener. That download is expected to call onModuleCompleted when it ends. The ad
 * field links the two steps, and the controller field makes sure only one controller is ever
 * created.
 */
package com.apptracker.android.module;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.listener.AppModuleLoaderListener;
import com.apptracker.android.util.AppLog;

import org.json.JSONObject;

/**
 * Loads a placement's video ad: a valid one from the cache, else the one in the ad data, whose video
 * it downloads; then hands the ad on to a new AppVideoModuleController, which shows it (or, when
 * cached is true, only keeps it ready).
 */
public class AppModuleLoader implements AppModuleLoaderListener {

	private final Context context;
	private final String placementId;
	private final AppModuleListener listener;
	private final boolean cached;
	private AppAd ad;
	AppVideoModuleController controller;

	public AppModuleLoader(Context context, String placementId, AppModuleListener listener, boolean cached) {
		// Only the application context is kept, so the loader holds no activity.
		this.context = context.getApplicationContext();
		this.placementId = placementId;
		this.listener = listener;
		this.cached = cached;
	}

	/** adData: the ad server's answer for the placement. */
	public void loadModule(JSONObject adData) {
		// The cache is initialised before the lookup on every load.
		AppModuleCache.init(context);
		ad = AppModuleCache.getAvailableAdFromCache(placementId);
		if (ad != null) {
			// A cache hit skips the download completely.
			onModuleCompleted("", cached);
			return;
		}
		ad = AppAd.createWithJsonData(adData);
		// Anything other than a video ad ends here with only a log entry. Clearing ad makes a
		// later onModuleCompleted do nothing.
		if (ad == null || !ad.isVideo()) {
			AppLog.e("", "no video ad for " + placementId);
			ad = null;
			return;
		}
		// The ad is stamped with the time before its download starts.
		ad.setTimeStamp(System.currentTimeMillis());
		AppVideoModuleController.loadVideoFile(ad, placementId, this, cached);
	}

	/** The ad is ready (its download ended, or it came from the cache): a controller takes it. */
	@Override
	public void onModuleCompleted(String message, boolean cached) {
		// Only the first completion creates a controller; repeated or late calls are ignored.
		if (controller == null && ad != null) {
			controller = new AppVideoModuleController(context, this);
			// The controller uses the loader's own cached flag, not the argument passed in.
			controller.cached = this.cached;
			controller.setListener(listener);
			controller.loadingModule(context, placementId, ad);
		}
	}

	@Override
	public void onModuleDisplayed(boolean displayed) {
		// the controller shows and closes the module itself: nothing to do here
	}
}
