/*
 * Receives an MRAID ad's orientation settings: whether rotation is allowed, and a forced
 * orientation.
 */
package com.evriria.sdk.controller.listener;

public interface OnSetOrientationPropertiesListener {

	/** forceOrientation is "portrait", "landscape" or "none" */
	void onSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);
}
