/*
 * Stand-in for the Pokkt SDK (not available here): the ad formats.
 */
package com.app.pokktsdk.enums;

public enum AdFormat {
	VIDEO
}
