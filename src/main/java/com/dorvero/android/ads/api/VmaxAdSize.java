/*
 * Ad size constants written as width x height strings, each value matching its field name's
 * suffix; several sizes appear in both orientations, such as 320x480 and 480x320.
 */
package com.dorvero.android.ads.api;

public final class VmaxAdSize {


	public static final String AdSize_1024x600 = "1024x600";
	public static final String AdSize_300x250 = "300x250";
	public static final String AdSize_600x1024 = "600x1024";
	public static final String AdSize_728x90 = "728x90";
	public static final String AdSize_800x480 = "800x480";
	public static final String AdSize_320x480 = "320x480";
	public static final String AdSize_480x320 = "480x320";
	public static final String AdSize_320x50 = "320x50";
	public static final String AdSize_480x800 = "480x800";


}
