/*
 * Stand-in for Google Mobile Ads' NativeContentAd (com.google.android.gms.ads.formats).
 */
package com.google.android.gms.ads.formats;

import org.json.JSONObject;

import java.util.List;

public class NativeContentAd extends NativeAd {
    private final Image logo;
    private final List<Image> images;

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(JSONObject ad) throws Exception {
        super(ad);
        logo = image(ad.optString("icon"));
        images = images(ad);
    }

    public List<Image> getImages() {
        return images;
    }

    public Image getLogo() {
        return logo;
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

    public CharSequence getAdvertiser() {
        return text("advertiser");
    }
}
