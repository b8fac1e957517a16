/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (com.google.android.gms.ads.formats).
 */
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /**
     * This ad is built from JSON through a public constructor; the library's class is abstract,
     * and its ads come only from its loader.
     */
    public NativeAppInstallAd(JSONObject ad) throws Exception {
        super(ad);
        icon = image(ad.optString("icon"));
    }

    public Image getIcon() {
        return icon;
    }

    public CharSequence getPrice() {
        return text("price");
    }

    public CharSequence getStore() {
        return text("store");
    }

    public Double getStarRating() {
        return ad.has("starRating") ? ad.optDouble("starRating") : null;
    }
}
