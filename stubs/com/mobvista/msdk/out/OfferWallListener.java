/*
 * Stand-in for the Mobvista SDK (not available here): told what the offer wall does.
 */
package com.mobvista.msdk.out;

public interface OfferWallListener {
	void onOfferWallShowFail(String errorMsg);

	void onOfferWallOpen();

	void onOfferWallLoadSuccess();

	void onOfferWallLoadFail(String errorMsg);

	void onOfferWallCreditsEarned(String rewardName, int rewardAmount);

	void onOfferWallClose();

	void onOfferWallAdClick();
}
