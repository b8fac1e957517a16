/*
 * Stand-in for the Tapjoy SDK (not available here).
 */
package com.tapjoy;

/** A purchase or reward request of a placement. */
public class TJActionRequest {
}
