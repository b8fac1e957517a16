/*
 * Holds one shared map from ad spot id to AdSession, read and replaced under the instance lock.
 */
package com.dorvero.android.ads.common.vast.session;

import java.util.HashMap;

/**
 * The process-wide store of VAST sessions, keyed by ad spot id.
 */
public final class AdCacheManager {
    private static final AdCacheManager CACHE = new AdCacheManager();

    private HashMap<String, AdSession> vastAds;

    public static AdCacheManager getCache() {
        return CACHE;
    }

    /** Null until the first setVastAds. */
    public synchronized HashMap<String, AdSession> getVastAds() {
        return vastAds;
    }

    /**
     * The map itself is handed out, so readers such as VmaxNativeMediaView look up entries
     * directly.
     */
    public synchronized void setVastAds(HashMap<String, AdSession> vastAds) {
        this.vastAds = vastAds;
    }
}
