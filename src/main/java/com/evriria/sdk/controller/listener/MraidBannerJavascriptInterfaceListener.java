package com.evriria.sdk.controller.listener;

/** The controller of a banner (inline) MRAID ad. */
public interface MraidBannerJavascriptInterfaceListener extends MraidJavascriptInterfaceListener {

	/** brings a resized or expanded banner back to its default state */
	void closeResizedBanner();
}
