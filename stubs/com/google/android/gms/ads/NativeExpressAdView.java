/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (com.google.android.gms.ads): a view that
 * loads its ad from its ad unit id, taken as the address of the ad (see AdLoader).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener();

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No size or ad unit id is required here, unlike the library, which throws
     * IllegalStateException; the size is never read, and no ad view is added.
     */
    public void loadAd(AdRequest request) {
        AdLoader.fetch(adUnitId, request, adListener, new AdLoader.Delivery() {
            @Override
            public Object make(org.json.JSONObject ad) {
                return ad;
            }

            @Override
            public void deliver(Object ad) {
                adListener.onAdLoaded();
            }
        });
    }

    /** Drops the listener and the ad's views. */
    public void destroy() {
        adListener = new AdListener();
        removeAllViews();
    }
}
