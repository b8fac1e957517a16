/*
 * Chooses how a country list is applied: allow or block.
 */
package com.dorvero.android.ads.util;

/**
 * Whether the countries given to VmaxAdView.setBlockCountries get ads (INCLUDE) or not (EXCLUDE).
 */
public enum CountryAttributes {
	INCLUDE, EXCLUDE
}
