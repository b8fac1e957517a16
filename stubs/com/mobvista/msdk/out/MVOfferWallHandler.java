/*
 * Stand-in for the Mobvista SDK's offer wall (not available here). It holds the rewards the
 * player has earned on the wall (process-wide; a test may add some): the reward query returns
 * them, and a shown wall reports each as credits earned, then closes.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MVOfferWallHandler {
	static final String TAG = "MVOfferWallHandler";
	public static final List<OfferWallRewardInfo> rewards = new ArrayList<OfferWallRewardInfo>();
	public final Map<String, Object> properties;
	private OfferWallListener listener;
	private boolean loaded = false;

	public MVOfferWallHandler(Context context, Map<String, Object> properties) {
		this.properties = properties;
	}

	public void setOfferWallListener(OfferWallListener offerWallListener) {
		listener = offerWallListener;
	}

	public void load() {
		if (properties.get("unit_id") == null) {
			listener.onOfferWallLoadFail("no unit id");
			return;
		}
		loaded = true;
		Log.i(TAG, "offer wall loaded for unit " + properties.get("unit_id"));
		listener.onOfferWallLoadSuccess();
	}

	/**
	 * No wall screen opens here, unlike the SDK's offer wall, which the user browses before
	 * closing it.
	 */
	public void show() {
		if (!loaded) {
			listener.onOfferWallShowFail("offer wall not loaded");
			return;
		}
		listener.onOfferWallOpen();
		for (OfferWallRewardInfo reward : new ArrayList<OfferWallRewardInfo>(rewards)) {
			listener.onOfferWallCreditsEarned(reward.getRewardName(), reward.getRewardAmount());
		}
		listener.onOfferWallClose();
	}

	public void queryOfferWallRewards(MVOfferWallRewardListener rewardListener) {
		rewardListener.responseRewardInfo(new ArrayList<OfferWallRewardInfo>(rewards));
	}
}
