/*
 * The five MRAID view states; the bridge moves the view between DEFAULT, EXPANDED, RESIZED and
 * HIDDEN and reports getName to the script.
 */
package com.evriria.sdk.adapter.asaerserv.mraid;

/** MRAID states; the name is the one the ad's javascript gets in stateChange. */
public enum MraidState {
	LOADING("loading"),
	DEFAULT("default"),
	EXPANDED("expanded"),
	RESIZED("resized"),
	HIDDEN("hidden");

	private final String name;

	MraidState(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
