/*
 * Abstract adapter that VmaxMediationSelector makes by reflection and drives: loadAd first, then
 * showAd for full screen ads, handleImpression for native ones, onInvalidate at teardown.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * A mediation partner's adapter, made by VmaxMediationSelector from the partner's name.
 */
public abstract class VmaxCustomAd {

    /**
     * Gets the selector's options map and the header's params as serverParameters.
     */
    public abstract void loadAd(Context context, VmaxCustomAdListener adListener, Map<String, Object> otherParams,
                                Map<String, Object> serverParameters);

    public abstract void showAd();

    public abstract void onInvalidate();

    /**
     * The lifecycle hooks do nothing unless a partner overrides them.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Binds a loaded native ad to the app's views. */
    public void handleImpression(ViewGroup adHolderView, View specialView, List<View> assetViewsList) {
    }
}
