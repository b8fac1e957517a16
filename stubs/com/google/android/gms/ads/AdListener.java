/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): ad events, no-ops
 * unless overridden.
 */
package com.google.android.gms.ads;

/**
 * This stub makes AdListener a plain class, unlike Google Mobile Ads, where AdListener is
 * abstract.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
