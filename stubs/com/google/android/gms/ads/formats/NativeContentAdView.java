/*
 * Stand-in for Google Mobile Ads' NativeContentAdView (com.google.android.gms.ads.formats): a
 * frame that holds the views an ad is bound to and the ad itself, a content ad only.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * No logo view can be set here, unlike the library's view.
 */
public class NativeContentAdView extends NativeAdView {
    public View advertiserView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An ad of another format is not registered. */
    @Override
    public void setNativeAd(NativeAd ad) {
        if (ad instanceof NativeContentAd) {
            super.setNativeAd(ad);
        }
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }
}
