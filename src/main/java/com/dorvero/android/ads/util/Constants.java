/*
 * Holds the SDK version sent as sdkv and the server addresses. The addresses are non-final
 * statics, so they can be reassigned while the app runs.
 */
package com.dorvero.android.ads.util;

/**
 * Library constants and the addresses of the ad server and the country look-up, which are
 * settings: a run or a test points them at the server it uses.
 */
public final class Constants {
	public static final String LIBRARY_VERSION = "1.0.0";

	/** The ad server's address; ad requests are GETs of this URL with their parameters. */
	public static String AD_SERVER_URL = "http://ads.example/adrequest";

	/** Answers the device's country as a mobile country code. */
	public static String COUNTRY_URL = "http://country.example/get-iso-country.php";

	private Constants() {
	}
}
