/*
 * Used by VmaxMediationSelector instead of VmaxCustomAdListener when the options carry one under
 * nativeListener.
 */
package com.dorvero.android.ads.mediation.partners;

/**
 * A partner's report of a native ad: onAdLoaded gets the ads, each an org.json.JSONObject.
 */
public interface VmaxCustomNativeAdListener {
    void onAdFailed(String errorReason);

    void onAdLoaded(Object[] adContent);
}
