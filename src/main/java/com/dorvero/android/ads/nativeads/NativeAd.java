/*
 * Wraps one native ad's JSON and connects it to the app's views. get reads elements straight from
 * that JSON. registerViewForInteraction marks the ad view as showing a native ad and then lets the
 * mediation partner bind the views. Without a partner, it fires the impTrackers beacons once and
 * attaches a click listener that fires clickTrackers and tells the listener.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.network.BeaconSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad from VmaxAdView.getNativeAd(): its elements (title, images as "<key>_imageView",
 * "mediaView", ...) and, once the app shows it in its views, its impressions and clicks.
 */
public class NativeAd {
    private final JSONObject content;
    private VmaxAdListener adListener;
    private VmaxMediationSelector mediationSelector;
    private boolean impressionSent;

    /**
     * The context is not kept.
     */
    public NativeAd(JSONObject content, Context context) {
        this.content = content;
    }

    public void setAdListener(VmaxAdListener adListener) {
        this.adListener = adListener;
    }

    /** A mediated ad: its partner binds the views. */
    public void setMediation(Object mediation, VmaxMediationSelector mediationSelector) {
        // Only the selector is kept; its partner is read when the views are registered.
        this.mediationSelector = mediationSelector;
    }

    /** An element of the ad, or null. */
    public Object get(String key) {
        // org.json's opt gives null for a missing key; values come back as stored, for example a
        // String or JSONArray.
        return content.opt(key);
    }

    /**
     * Call when the ad is on screen in adHolder: reports it shown to the ad view, fires the
     * impression trackers once, and makes the clickable views (or the holder) report clicks. For a
     * mediated ad the partner binds specialView and clickableViews.
     */
    public void registerViewForInteraction(final VmaxAdView adView, ViewGroup adHolder, View specialView,
                                           List<View> clickableViews) {
        adView.isVMAXNATIVEAD = true;
        adView.showAd();
        // For a mediated ad with a loaded partner, this code sends no beacons and sets no click
        // listeners.
        if (mediationSelector != null && mediationSelector.getPartner() != null) {
            mediationSelector.getPartner().handleImpression(adHolder, specialView, clickableViews);
            return;
        }
        // The flag makes repeat registrations send no second impression; clicks are reported on
        // every tap.
        if (!impressionSent) {
            impressionSent = true;
            new BeaconSender().sendBeacons(urls("impTrackers"));
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BeaconSender().sendBeacons(urls("clickTrackers"));
                if (adListener != null) {
                    adListener.didInteractWithAd(adView);
                }
            }
        };
        // With no clickable views the whole holder takes clicks; otherwise only the listed views
        // do.
        if (clickableViews == null || clickableViews.isEmpty()) {
            adHolder.setOnClickListener(click);
        } else {
            for (View view : clickableViews) {
                view.setOnClickListener(click);
            }
        }
    }

    /**
     * A missing array gives an empty list; optString turns non-string elements into text.
     */
    private List<String> urls(String key) {
        List<String> urls = new ArrayList<String>();
        JSONArray array = content.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
