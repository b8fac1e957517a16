/*
 * Stand-in for Google Mobile Ads' NativeAdOptions (com.google.android.gms.ads.formats): no options.
 */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    /**
     * This builder has no setters, unlike the library's, which sets choices such as image
     * orientation.
     */
    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
