/*
 * The handle through which a provider pauses or resumes an ad.
 */
package com.evriria.sdk.controller.listener;

/** Pauses or plays the ad's content. */
public interface PlayPauseListener {

	void onPause();

	void onPlay();
}
