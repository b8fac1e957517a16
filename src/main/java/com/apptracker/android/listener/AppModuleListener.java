/*
 * Callbacks an app receives as a module loads, is cached, is clicked and closes, plus the outcome
 * of its video.
 */
package com.apptracker.android.listener;

/** What an app hears of a module it loads and shows. */
public interface AppModuleListener {

	void onModuleLoaded(String placementId);

	void onModuleCached(String placementId);

	void onModuleClicked(String placementId, String url);

	void onModuleClosed(String placementId);

	/** true: the video was watched (to the notifier's percent or to its end); false: it was skipped. */
	void onMediaFinished(boolean completed);
}
