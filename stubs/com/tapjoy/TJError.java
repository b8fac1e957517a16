/*
 * Stand-in for the Tapjoy SDK (not available here).
 */
package com.tapjoy;

/** A failed request. */
public class TJError {
	/**
	 * Only a message is kept here; the SDK's TJError also carries a numeric code.
	 */
	public final String message;

	public TJError(String message) {
		this.message = message;
	}
}
