/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAd (com.google.android.gms.ads.formats).
 */
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;
    private final List<Image> images;

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(JSONObject ad) throws Exception {
        super(ad);
        icon = image(ad.optString("icon"));
        images = images(ad);
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getIcon() {
        return icon;
    }

    public CharSequence getHeadline() {
        return text("headline");
    }

    public CharSequence getBody() {
        return text("body");
    }

    public CharSequence getCallToAction() {
        return text("callToAction");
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
