/*
 * Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.formats): the base of the
 * native ad views, a frame that holds the views an ad is bound to and the ad itself.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    public NativeAd nativeAd;
    public View headlineView, bodyView, callToActionView, imageView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the ad is stored here; the library's view also tracks impressions and clicks on the
     * bound views.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }
}
