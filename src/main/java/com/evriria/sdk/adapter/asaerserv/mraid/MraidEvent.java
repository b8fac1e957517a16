/*
 * Each constant carries the exact event name the ad's script registers for; ERROR is fired with a
 * message and the action that failed.
 */
package com.evriria.sdk.adapter.asaerserv.mraid;

/** MRAID events; the name is the key the ad's javascript listens on. */
public enum MraidEvent {
	ERROR("error"),
	STATE_CHANGE("stateChange"),
	VIEWABLE_CHANGE("viewableChange"),
	SIZE_CHANGE("sizeChange");

	private final String name;

	MraidEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
