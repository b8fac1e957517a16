/*
 * Callback that gives the provider the PlayPauseListener once it has been created.
 */
package com.evriria.sdk.controller.listener;

/** The provider showing an ad view; it gets the handle that pauses and plays the ad. */
public interface ProviderListener {

	void onPlayPauseListenerCreated(PlayPauseListener playPauseListener);
}
