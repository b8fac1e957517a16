/*
 * Wraps the SeventyNine ad SDK for two ad zones, a video zone and a rewarded zone. The constructor
 * sets the SDK's static publisher id and context and initializes the SDK only once per process.
 * Each show method checks availability, marks the game activity as showing an ad, registers this
 * object for callbacks and starts the SDK's DisplayAds activity with the chosen zone id.
 * Availability results are cached in boolean flags that onAdFinished and onClose clear, and
 * isOneTimeCall blocks reward availability from the moment a rewarded ad is shown until onClose.
 */
package org.cocos2dx.NautilusCricket2014.seventynines;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.NautilusCricket2014.NautilusCricket2014;

import seventynine.sdk.DisplayAds;
import seventynine.sdk.SeventynineAdSDK;
import seventynine.sdk.SeventynineConstants;

public class SeventyninesHelper implements SeventynineAdSDK.SeventynineCallbackListener {

	SeventynineAdSDK seventynineAdSDK = null;
	Activity mActivity;
	private boolean isRewardAdAvalable = false;
	private boolean isVideoAdAvalable = false;
	public boolean isOneTimeCall = true;
	/**
	 * Static, so init runs only for the first helper in the process, while each instance still
	 * creates its own SDK object.
	 */
	private static boolean isSeventySDKInitPending = true;
	String zoneIdReward = "18998";
	String zoneIdVideo = "19064";
	public SeventyninesHelper(Activity activtiy) {
		mActivity = activtiy;
		loadInterstitial();
	}

	private void loadInterstitial() {

		try {
			// The static publisher id and application context are set before the SDK object is
			// created and initialized.
			SeventynineConstants.strPublisherId = "YOUR_PUBLISHER_ID";
			SeventynineConstants.appContext = mActivity.getApplicationContext();
			seventynineAdSDK = new SeventynineAdSDK();
			if (isSeventySDKInitPending) {
				
				seventynineAdSDK.init(mActivity);
				isSeventySDKInitPending = false;
			}
		} catch (Exception e) {

		}
	}
	public void showinterstitialVideo() {

		try {
			if (seventynineAdSDK == null || mActivity == null)
				return;

			// The availability check comes first, so no flag is set and no activity is started
			// when the ad is not ready. The cast that follows requires the activity to be the game
			// class; otherwise the catch absorbs the failure.
			if (!isAdAvailable())
				return;

			((NautilusCricket2014) mActivity).isAdShow = true;
			// The listener is registered just before launching, so finish and close events reach
			// this instance.
			seventynineAdSDK.setCallbackListener(this);
			Intent intent = new Intent();
			intent.setClass(mActivity, DisplayAds.class);
			intent.putExtra("zoneId", zoneIdVideo);
			intent.putExtra("adLocation", "mid");
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}

	}
	public void showinterstitialReward() {

		try {
			if (seventynineAdSDK == null || mActivity == null)
				return;

			if (!isRewardeVideoAdAvailable())
				return;

			((NautilusCricket2014) mActivity).isAdShow = true;
			// Cleared before launch, so isRewardeVideoAdAvailable returns false while the rewarded
			// ad is up.
			isOneTimeCall = false;
			seventynineAdSDK.setCallbackListener(this);
			Intent intent = new Intent();
			intent.setClass(mActivity, DisplayAds.class);
			intent.putExtra("zoneId", zoneIdReward);
			intent.putExtra("adLocation", "mid");
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}

	}

	/**
	 * Only a positive answer is cached: once isAdReady returns true it is not asked again until
	 * onAdFinished or onClose clears the flag, while a false answer is re-checked on every call.
	 */
	public boolean isAdAvailable() {
		boolean isAdAvailable = false;
		if (seventynineAdSDK != null && mActivity != null) {
			if (!isVideoAdAvalable) {
				isVideoAdAvalable = seventynineAdSDK.isAdReady(zoneIdVideo, mActivity, "",
				        "nativeAd");
			}
			isAdAvailable = isVideoAdAvalable;
		}
		return isAdAvailable;
	}
	public boolean isRewardeVideoAdAvailable() {
		boolean isAdAvailable = false;
		// Once showinterstitialReward shows an ad, calls return false until onClose resets
		// isOneTimeCall.
		if (seventynineAdSDK != null && mActivity != null && isOneTimeCall) {
			// Uses the same caching as isAdAvailable, but for the reward zone.
			if (!isRewardAdAvalable) {
				isRewardAdAvalable = seventynineAdSDK.isAdReady(zoneIdReward, mActivity, "",
				        "nativeAd");
			}
			isAdAvailable = isRewardAdAvalable;
		}
		return isAdAvailable;
	}
	@Override
	public void onAdStarted() {
	}

	@Override
	public void onSkipEnable() {
	}

	@Override
	public void onAdFinished() {
		// Both caches are cleared so the next availability check asks the SDK again, and the game
		// is told the ad finished with an amount of 0.
		isRewardAdAvalable = false;
		isVideoAdAvalable = false;
		NautilusCricket2014.pInstance.earningAdFinish(0);
	}
	@Override
	public void onErrorReceived() {
	}

	@Override
	public void onAdClick() {
	}

	@Override
	public void onClose() {
		// Re-enables the reward availability check.
		isOneTimeCall = true;
		// Clearing both caches here as well covers ads that close without a finish event.
		isRewardAdAvalable = false;
		isVideoAdAvalable =false;

	}

	@Override
	public void onVideoView25() {
	}

	@Override
	public void onVideoView50() {
	}

	@Override
	public void onVideoView75() {
	}

}
