/*
 * Links the bridge to its view. setAdView has to be called before the bridge runs, because every
 * bridge call reaches the view through getAdView.
 */
package com.evriria.sdk.controller.listener;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.view.component.ASMraidWebView;

/** The controller behind an MRAID ad view and its javascript bridge. */
public interface MraidJavascriptInterfaceListener {

	void setAdView(ASMraidWebView adView);

	/** the view given to setAdView; the bridge reaches the view through it */
	ASMraidWebView getAdView();

	void fireEvent(EvriRiaEvent event);

	/** the ad's size may have changed (default, expanded or resized state) */
	void onSizeChange();

	/** the ad draws its own close button (true) or wants the caller's (false) */
	void useCustomClose(boolean useCustomClose);
}
