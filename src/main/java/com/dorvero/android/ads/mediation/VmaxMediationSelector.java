/*
 * Turns a JSON mediation header into a partner adapter and then relays the ad view's calls to it.
 * loadAd parses the header, collects params into a server parameter map and the impression URLs
 * into mediationImpUrls, then makes the partner by reflection and hands it the listener, options
 * and parameters. Every later call does nothing until that succeeds, and after destroyView drops
 * the partner they do nothing again.
 */
package com.dorvero.android.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the partner a mediation header names, one JSON object:
 * {"partner":"GooglePlayServicesNative","params":{...},"impressions":["url",...]}. The partner is
 * the class of that name in mediation.partners; params are its server parameters, impressions
 * the URLs fired when its ad shows.
 */
public class VmaxMediationSelector {
    /**
     * The partner name is appended to this prefix, so it must be a simple class name in that
     * package.
     */
    static final String PARTNERS = "com.dorvero.android.ads.mediation.partners.";

    /** The mediation header this selector was made with. */
    public String mediation;
    /** True while a partner's full screen ad is up. */
    public boolean isPopUp;
    /** Impression URLs under "0".."n-1". */
    public Map<String, String> mediationImpUrls;

    private final Context context;
    private final Map<String, Object> options;
    private VmaxCustomAd partner;

    /**
     * The second argument is not kept.
     */
    public VmaxMediationSelector(Context context, Object unused, Map<String, Object> options, String mediation) {
        this.context = context;
        this.options = options;
        this.mediation = mediation;
    }

    public void loadAd(VmaxCustomAdListener listener) {
        Map<String, Object> serverParameters = new HashMap<String, Object>();
        try {
            JSONObject config = new JSONObject(mediation);
            JSONObject params = config.optJSONObject("params");
            // A missing or non-object params leaves the map empty; values go in as org.json
            // returns them, such as String, Integer or a nested JSONObject.
            for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                serverParameters.put(key, params.get(key));
            }
            JSONArray impressions = config.optJSONArray("impressions");
            // For {"partner":"X","impressions":["a","b"]} this gives {"0":"a","1":"b"}. It is
            // filled before the partner is made, so it holds the URLs even when making the partner
            // fails.
            mediationImpUrls = new HashMap<String, String>();
            for (int i = 0; impressions != null && i < impressions.length(); i++) {
                mediationImpUrls.put(String.valueOf(i), impressions.getString(i));
            }
            // This needs a public no-argument constructor; a missing partner key, an unknown class
            // or a class that is not a VmaxCustomAd all throw into the catch.
            partner = (VmaxCustomAd) Class.forName(PARTNERS + config.getString("partner")).newInstance();
        } catch (Exception e) {
            Log.i("vmax", "No mediation partner for " + mediation + ": " + e);
            // A nativeListener in the options takes precedence over listener for the failure
            // report; with neither, the failure is only logged.
            Object nativeListener = options == null ? null : options.get("nativeListener");
            if (nativeListener != null) {
                ((VmaxCustomNativeAdListener) nativeListener).onAdFailed("No ad in inventory");
            } else if (listener != null) {
                listener.onAdFailed(0);
            }
            return;
        }
        // Reached only on success; the partner reports its load result straight to listener.
        partner.loadAd(context, listener, options, serverParameters);
    }

    /** The partner, for NativeAd to bind a native ad's views. */
    public VmaxCustomAd getPartner() {
        return partner;
    }

    public void showAd() {
        if (partner != null) {
            // Set before showAd, and only hideAd clears it.
            isPopUp = true;
            partner.showAd();
        }
    }

    public void hideAd() {
        isPopUp = false;
    }

    public void destroyView() {
        if (partner != null) {
            partner.onInvalidate();
            partner = null;
        }
    }

    public void onDestroy() {
        if (partner != null) {
            partner.onDestroy();
        }
    }

    public void onPause() {
        if (partner != null) {
            partner.onPause();
        }
    }

    public void onResume() {
        if (partner != null) {
            partner.onResume();
        }
    }

    public void onConfigurationChanged() {
    }

    public void onNewIntent(Intent intent) {
    }
}
