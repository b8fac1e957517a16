/*
 * Maps each country to its three-digit mobile country codes. A country with several codes lists
 * them all; for example, UNITED_KINGDOM has 234 and 235.
 */
package com.dorvero.android.ads.util;

/**
 * Countries for VmaxAdView.setBlockCountries, each with its mobile country codes (MCC), which are
 * matched against the SIM's network operator and the server's answer.
 */
public enum CountryNames {
	INDIA(404, 405, 406), UNITED_STATES(310, 311, 312, 313, 314, 315, 316), UNITED_KINGDOM(234, 235),
	AUSTRALIA(505), CANADA(302), SOUTH_AFRICA(655), NEW_ZEALAND(530), PAKISTAN(410), BANGLADESH(470),
	SRI_LANKA(413), NEPAL(429), UNITED_ARAB_EMIRATES(424, 430, 431), SAUDI_ARABIA(420), SINGAPORE(525),
	MALAYSIA(502), INDONESIA(510), PHILIPPINES(515), THAILAND(520), CHINA(460), JAPAN(440, 441),
	GERMANY(262), FRANCE(208), BRAZIL(724), NIGERIA(621), KENYA(639);

	private final int[] values;

	CountryNames(int... values) {
		this.values = values;
	}

	public int[] getAllValues() {
		// Returns a copy, so callers cannot change the enum's own array.
		return values.clone();
	}
}
