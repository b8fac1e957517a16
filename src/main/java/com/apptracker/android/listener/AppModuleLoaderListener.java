/*
 * Callbacks from a module back to the loader that started it.
 */
package com.apptracker.android.listener;

/** What a module tells the loader that handed it its ad. */
public interface AppModuleLoaderListener {

	void onModuleCompleted(String message, boolean cached);

	void onModuleDisplayed(boolean displayed);
}
