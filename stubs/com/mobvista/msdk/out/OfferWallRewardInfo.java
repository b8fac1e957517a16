/*
 * Stand-in for the Mobvista SDK (not available here): a reward of the offer wall.
 */
package com.mobvista.msdk.out;

public class OfferWallRewardInfo {
	private final String rewardName;
	private final int rewardAmount;

	public OfferWallRewardInfo(String rewardName, int rewardAmount) {
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}
}
