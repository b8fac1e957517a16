/*
 * A single event, MRAID_READY, passed to the controller's fireEvent.
 */
package com.evriria.sdk;

/** Events the SDK hands to its controller. */
public enum EvriRiaEvent {
	MRAID_READY
}
