/*
 * Stand-in for Google Mobile Ads' NativeContentAd (com.google.android.gms.ads.formats).
 */
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

public class NativeContentAd extends NativeAd {
    private final Image logo;

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /**
     * This ad is built from JSON through a public constructor, unlike the library's abstract
     * class.
     */
    public NativeContentAd(JSONObject ad) throws Exception {
        super(ad);
        logo = image(ad.optString("icon"));
    }

    public Image getLogo() {
        return logo;
    }

    public CharSequence getAdvertiser() {
        return text("advertiser");
    }
}
