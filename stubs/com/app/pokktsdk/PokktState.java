/*
 * Stand-in for the Pokkt SDK (not available here): whether an ad is cached.
 */
package com.app.pokktsdk;

public class PokktState {
	public static boolean isAdAvailable(AdConfig adConfig) {
		return adConfig != null && PokktManager.cachedAds.contains(adConfig);
	}
}
