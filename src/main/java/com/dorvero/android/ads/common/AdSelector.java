/*
 * Keeps an ad's payload and headers only when the markup header matches whether the view expects
 * native ads. For mediation the payload is always null, and the headers are kept on a match. For
 * direct ads both are kept on a match. A non-native view given native markup logs a wrong-UX
 * message, and for direct ads also stops refresh. A native view given other markup keeps neither.
 */
package com.dorvero.android.ads.common;

import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Map;

/**
 * Class to decided what type of ad creative has been return my the ad server.
 */
public final class AdSelector extends AdContainer{
    private VmaxAdView adView;
    public AdSelector(final String payload, final Map<String, String> responsHeaders,
            final ResultCallback listener, VmaxAdView avmedia) {
        this.adView = avmedia;
        this.listener = listener;
        // A mediated response never keeps its body here; AdResponseListener stores it on the
        // loader instead.
        if (responsHeaders.containsKey("X-VSERV-MEDIATION")) {
            setPayload(null);
            if (!adView.isNativeAd()) {
                if (AdSelector.isNativeMarkup(responsHeaders)) {
                    Log.i("vmax", " Wrong UX Type Configured for this Adspot Id");
                } else {
                    setHeaders(responsHeaders);
                }
            } else {
                if (AdSelector.isNativeMarkup(responsHeaders)) {
                    setHeaders(responsHeaders);
                }
            }

        } else {
            // Normal Physical Ad present
            if (!adView.isNativeAd()) {
                if (AdSelector.isNativeMarkup(responsHeaders)) {
                    Log.i("vmax", " Wrong UX Type Configured for this Adspot Id");
                    adView.stopRefresh();
                    setPayload(null);
                } else {
                    setPayload(payload);
                    setHeaders(responsHeaders);
                }
            } else {
                if (AdSelector.isNativeMarkup(responsHeaders)) {
                    setPayload(payload);
                    setHeaders(responsHeaders);
                }
            }

        }

    }
    
    /**
     * True only for the exact value "native"; a missing or empty header gives false.
     */
    private static boolean isNativeMarkup(final Map<String, String> headers) {
        return (headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP")) && headers
                .get("X-VSERV-MARKUP").equals("native"));
    }
}
