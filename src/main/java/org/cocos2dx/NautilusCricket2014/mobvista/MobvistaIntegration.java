/*
 * Sets up the Mobvista offer wall on the game activity's UI thread and reports earned rewards back
 * to the game. The constructor posts one runnable that does all of the work in order: it
 * initializes the SDK, builds the display properties, creates the handler, attaches a listener,
 * loads the wall and queries rewards already granted. Credits earned while the wall is in use go
 * to earningAdFinish, and rewards returned by the query go to earningAdFinish1. Because the
 * handler is only assigned inside that runnable, loadOfferwall and showOfferwall do nothing until
 * it has run.
 */
package org.cocos2dx.NautilusCricket2014.mobvista;

import android.app.Activity;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVOfferWallHandler;
import com.mobvista.msdk.out.MVOfferWallRewardListener;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.OfferWallListener;
import com.mobvista.msdk.out.OfferWallRewardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.NautilusCricket2014.NautilusCricket2014;
import org.cocos2dx.NautilusCricket2014.R;

public class MobvistaIntegration {
	static final String TAG = "MobvistaIntegration";
	/**
	 * Shared between the UI-thread runnable that assigns it and the public load and show methods;
	 * it stays null until the constructor's posted work has executed.
	 */
	public MVOfferWallHandler mOfferWallHandler = null;

	public MobvistaIntegration(Activity activity) {

		// The setup is posted to the UI thread of the static game instance, so the constructor
		// returns before the SDK is initialized or the handler exists.
		NautilusCricket2014.pInstance.runOnUiThread(new Runnable() {

			public void run() {

				MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
				Map<String, String> map = sdk.getMVConfigurationMap("YOUR_APP_ID",
						"YOUR_APP_KEY");
				// The SDK is initialized with the id and key map before the handler below is
				// created.
				sdk.init(map, NautilusCricket2014.pInstance);

				HashMap<String, Object> properties = new HashMap<String, Object>();
				// The handler reads these settings by string key; the colour entries are Android
				// resource ids taken from R.color, not resolved colour values.
				properties.put("unit_id", "5933");

				properties.put("offerwall_user_id", "123");
				properties.put("offerwall_backgroud_color",
						R.color.mobvista_offerwall_white);
				properties.put("offerwall_text", "MobistaOfferWall");
				properties.put("offerwall_title_font_color",
						R.color.mobvista_offerwall_blue);
				properties.put("offerwall_font_size", 50);
				properties.put("offerwall_foint_typeface", 2);
				// video stop/resume displays a warning dialog
				properties.put("open_warn", true);

				// display text after rewarded video is stopped by user
				properties.put("offerwall_reward_video_stop_text", "Stop");
				properties.put("offerwall_reward_video_resume_text", "Resume");
				properties
						.put("offerwall_reward_video_wanr_text",
								"No rewards earned yet! Complete video to earn rewards ?");
				// The handler is built with the properties map and is assigned to the field before
				// any listener, load or query call uses it.
				mOfferWallHandler = new MVOfferWallHandler(
						NautilusCricket2014.pInstance, properties);

				// Apart from credit events, every callback only logs its event.
				mOfferWallHandler.setOfferWallListener(new OfferWallListener() {

					@Override
					public void onOfferWallShowFail(String errorMsg) {
						Log.e(TAG, "onOfferWallShowFail:" + errorMsg);

					}

					@Override
					public void onOfferWallOpen() {
						Log.e(TAG, "onOfferWallOpen");

					}

					@Override
					public void onOfferWallLoadSuccess() {
						Log.e(TAG, "onOfferWallLoadSuccess");

					}

					@Override
					public void onOfferWallLoadFail(String errorMsg) {
						Log.e(TAG, "onOfferWallLoadFail:" + errorMsg);

					}

					@Override
					public void onOfferWallCreditsEarned(String rewardName, int rewardAmount) {
						Log.e(TAG, "onOfferWallCreditsEarned rewardName:" + rewardName + " rewardAmount:" +rewardAmount);
						// The reward amount reported by the SDK is forwarded unchanged, so a
						// credit of 50 calls earningAdFinish(50).
						NautilusCricket2014.pInstance.earningAdFinish(rewardAmount);
					}

					@Override
					public void onOfferWallClose() {
						Log.e(TAG, "onOfferWallClose");

					}

					@Override
					public void onOfferWallAdClick() {
						Log.e(TAG, "onOfferWallAdClick");

					}
				});
				// This runs after the handler has been assigned, so the null check inside
				// loadOfferwall passes here.
				loadOfferwall();
				if(mOfferWallHandler!=null) {
					// The query reports rewards through a callback, not a return value. Each entry
					// in the list is forwarded on its own, so entries worth 10 and 5 produce
					// earningAdFinish1(10) and then earningAdFinish1(5). A null or empty list
					// produces no call.
					mOfferWallHandler.queryOfferWallRewards(new MVOfferWallRewardListener() {
						
						@Override
						public void responseRewardInfo(List<OfferWallRewardInfo> offerWallRewardInfos) {
							if(offerWallRewardInfos!=null && offerWallRewardInfos.size()>0) {
								for(OfferWallRewardInfo rewardInfo :offerWallRewardInfos) {
									int iReward = rewardInfo.getRewardAmount();
									NautilusCricket2014.pInstance.earningAdFinish1(iReward);
								}
							}
							
						}
					});
				}
			}
		});



	}

	/**
	 * Loading is skipped silently while the handler is still null.
	 */
	public void loadOfferwall() {
		if (mOfferWallHandler != null)
			mOfferWallHandler.load();
	}

	/**
	 * Showing is skipped silently until the handler has been created.
	 */
	public void showOfferwall() {
		if (mOfferWallHandler != null)
			mOfferWallHandler.show();
	}

}
