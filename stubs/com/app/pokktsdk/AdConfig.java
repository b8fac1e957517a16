/*
 * Stand-in for the Pokkt SDK (not available here): what ad to cache or show, and how.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.AdFormat;

/**
 * Holds ad options; toString prints format, a rewarded mark, and skip time, or off when skipping
 * is disallowed.
 */
public class AdConfig {
	final String screenName;
	boolean isRewarded;
	AdFormat adFormat;
	boolean shouldAllowSkip;
	int defaultSkipTime;
	boolean backButtonDisabled;

	public AdConfig(String screenName, boolean isRewarded) {
		this.screenName = screenName;
		this.isRewarded = isRewarded;
	}

	public void setAdFormat(AdFormat adFormat) {
		this.adFormat = adFormat;
	}

	public void setShouldAllowSkip(boolean shouldAllowSkip) {
		this.shouldAllowSkip = shouldAllowSkip;
	}

	public void setDefaultSkipTime(int defaultSkipTime) {
		this.defaultSkipTime = defaultSkipTime;
	}

	public void setBackButtonDisabled(boolean backButtonDisabled) {
		this.backButtonDisabled = backButtonDisabled;
	}

	public void setIsRewarded(boolean isRewarded) {
		this.isRewarded = isRewarded;
	}

	public String toString() {
		return adFormat + (isRewarded ? " rewarded" : "") + " skip " + (shouldAllowSkip ? defaultSkipTime : "off");
	}
}
