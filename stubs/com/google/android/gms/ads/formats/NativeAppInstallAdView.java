/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAdView (com.google.android.gms.ads.formats): a
 * frame that holds the views an ad is bound to and the ad itself, an app install ad only.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * No icon view or star rating view can be set here, unlike the library's view.
 */
public class NativeAppInstallAdView extends NativeAdView {
    public View priceView, storeView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An ad of another format is not registered. */
    @Override
    public void setNativeAd(NativeAd ad) {
        if (ad instanceof NativeAppInstallAd) {
            super.setNativeAd(ad);
        }
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public void setStoreView(View view) {
        storeView = view;
    }
}
