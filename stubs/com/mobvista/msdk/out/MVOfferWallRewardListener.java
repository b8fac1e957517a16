/*
 * Stand-in for the Mobvista SDK (not available here): answers a reward query.
 */
package com.mobvista.msdk.out;

import java.util.List;

public interface MVOfferWallRewardListener {
	void responseRewardInfo(List<OfferWallRewardInfo> offerWallRewardInfos);
}
