/*
 * Names of VAST XML elements and of the version attribute, kept as public static string fields.
 */
package com.dorvero.android.ads.util;

public final class VastConstants {
    public static String vastTag = "VAST";
    public static String versionTag = "version";
    public static String errorTag  = "Error";
    public static String adTag  = "Ad";
    public static String inlineTag  = "InLine";
    public static String wrapperTag  = "Wrapper";
    /**
     * In VAST, a Wrapper ad holds this element with the URL of the next VAST response.
     */
    public static String vastAdTagUri  = "VASTAdTagURI";
    public static String impressionTag  = "Impression";
    public static String creativesTag  = "Creatives";
    public static String creativeTag  = "Creative";

}
