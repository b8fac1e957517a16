/*
 * Sets up the Pokkt SDK for rewarded video ads. The constructor posts initPokkt to the UI thread,
 * which configures the app credentials, registers this object as the init delegate, starts the SDK
 * and caches a skippable video ad. showinterstitial later shows that same ad configuration as
 * rewarded, also on the UI thread. onResume asks the SDK about campaigns and pending coins, and
 * isIncentAdAvailable checks whether the cached ad is ready.
 */
package org.cocos2dx.NautilusCricket2014.pokkt;

import android.app.Activity;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.delegates.PokktInitDelegate;
import com.app.pokktsdk.enums.AdFormat;

import java.util.Timer;

import org.cocos2dx.NautilusCricket2014.NautilusCricket2014;

public class PokktHelper implements PokktInitDelegate {

	PokktConfig pokktConfig = null;
	public static boolean isPokktSDKReady = false;
	private AdConfig videoAdConfig;
	private boolean isAdAvailable = false;
	private boolean isActive  = true;
	Timer timeout_timer = null;
	private Activity mActivity;
	/**
	 * Initialization is posted rather than run inline, so pokktConfig and videoAdConfig remain
	 * null until the UI thread runs it.
	 */
	public PokktHelper(Activity activtiy){
		mActivity = activtiy;
		NautilusCricket2014.pInstance.runOnUiThread(
		        new Runnable() {
		      public void run() {
		    	  initPokkt();
		      }
		    });
	}
	private void initPokkt() {
		pokktConfig = new PokktConfig();
		pokktConfig.setApplicationId("YOUR_POKKT_APP_ID");
		pokktConfig.setSecurityKey("YOUR_POKKT_SECURITY_KEY");
		pokktConfig.setThirdPartyUserId("123456");
		PokktManager.setDebug(mActivity, true);
		// The delegate is registered before initPokkt, so the initialization result can be
		// delivered to onPokktInitialised on this object.
		PokktManager.setInitDelegate(this);
		PokktManager.initPokkt(mActivity, pokktConfig);
		videoAdConfig = new AdConfig("",true);
		videoAdConfig.setAdFormat(AdFormat.VIDEO);
		videoAdConfig.setShouldAllowSkip(true);
		videoAdConfig.setDefaultSkipTime(10);
		videoAdConfig.setBackButtonDisabled(true);
		// Starts caching an ad for this configuration; showAd and isIncentAdAvailable later use
		// the same object.
		PokktManager.cacheAd(mActivity, videoAdConfig);
	}

	public void showinterstitial() {

   		try {

   			// Returns early if initialization has not run yet, because pokktConfig is still null
   			// at that point.
   			if ( pokktConfig == null || mActivity == null)
   				return;

   			NautilusCricket2014.pInstance.runOnUiThread(
   			        new Runnable() {
   			      public void run() {
   			    	 // The rewarded flag is set on the shared configuration each time, just before
   			    	 // the ad is shown.
   			    	 videoAdConfig.setIsRewarded(true);
   			    	PokktManager.showAd(mActivity,videoAdConfig);
   			      }
   			    });
   		} catch (Exception e) {
   			e.printStackTrace();
   		}

   	}

	public void onResume(){

		PokktManager.checkCampaignAvailable(mActivity, pokktConfig);
		PokktManager.getPendingCoins(mActivity,pokktConfig);
	}

	public boolean isIncentAdAvailable() {

		// The answer depends on the configuration that initPokkt passed to cacheAd.
		return PokktState.isAdAvailable(videoAdConfig);

	}
	// Callbacks
	@Override
	public void onPokktInitialised(boolean isPokktSucess, String message) {
	}

   	public void onAdmPause() {
	}

	public void onAdmResume() {
	}

	public void onAdmDestroy() {
	}
}
