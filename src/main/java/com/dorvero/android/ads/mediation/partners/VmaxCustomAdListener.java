/*
 * Callbacks a partner adapter receives in loadAd and calls as its ad loads, shows, is clicked or
 * closes.
 */
package com.dorvero.android.ads.mediation.partners;

import android.view.View;

/**
 * A partner's report of its ad to the ad view.
 */
public interface VmaxCustomAdListener {
    /**
     * VmaxMediationSelector passes 0 when it cannot make a partner.
     */
    void onAdFailed(int responseCode);

    void onAdDismissed();

    /** A banner ad's view. */
    void onAdLoaded(View view);

    /** A full screen ad, ready for showAd. */
    void onAdLoaded();

    void onLeaveApplication();

    void onAdExpand();

    void onAdCollapsed();

    void onAdShown();

    void onAdClicked();

    void onVideoView(boolean isVideoComplete, int current, int duration);
}
