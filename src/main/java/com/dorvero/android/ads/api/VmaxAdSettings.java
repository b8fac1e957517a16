/*
 * String constants used as setting keys, each value matching the suffix of its field name.
 */
package com.dorvero.android.ads.api;

public final class VmaxAdSettings {


	public static final String AdSettings_sbd = "sbd";
	public static final String AdSettings_scale = "scale";
	public static final String AdSettings_admob_nativeAdSize = "admob_nativeAdSize";

}
