package com.dorvero.android.ads.common;

import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.network.config.AdConfig;

import java.util.Map;

/**
 * Base class of the ad content types; holds the payload and the headers
 * received from the server.
 */
public abstract class AdContainer {
    /**
     * An Object that holds the headers received from server
     */
    private AdConfig headers;

    /**
     * The request used for this ad
     */
    protected BeaconSender adRequest;
    
    /**
     * An Object that holds the content fetched from server
     */
    private Object payload;

    /**
     * Assigned by subclasses (AdSelector sets it in its constructor) to receive the fetched
     * result.
     */
    protected ResultCallback listener;

    /**
     * A callback to listen for any toggle property change in child class Ex :
     * Deactivate Refresh etc..
     */
    public static interface FlagCallback {
        void onToggle(boolean status);
    }

    /**
     * A callback to execute when the payload is fetched
     */
    public static interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Provides callback to AdLoader when HTML is loaded into WebView
     */
    public static interface WebViewLoadListener {
        void onWVLoaded();
    }

    /**
     * Delivers a parsed ad together with the raw response headers it came with.
     */
    public static interface HeadersCallback {
        void onResponse(AdObject ad, Map<String, String> headers);
    }

    /**
     * Returns null until setHeaders is called, and again after clearHeaders.
     */
    public final AdConfig getHeaders() {
        return headers;
    }

    /**
     * Sets the payload for any specific Ad Type, e.g. a String for HTML ads.
     * 
     * @param payload
     *            The payload
     */
    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Sets the headers received from the server.
     * 
     * @param headers
     *            The Headers
     */
    public final void setHeaders(Map<String, String> headers) {
        // Each call wraps the given map in a new AdConfig, replacing the previous wrapper.
        this.headers = new AdConfig(headers);
    }

    /**
     * Returns the payload for the Ad, payload can be a String for HTML or
     * JsonData for native etc.
     * 
     * @return The payload Object
     */
    public final Object getPayload() {
        return this.payload;
    }

    /**
     * Clears the headers for the Ad.
     */
    public final void clearHeaders() {
        this.headers = null;
    }
}
