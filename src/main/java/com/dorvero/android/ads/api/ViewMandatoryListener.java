/*
 * Callback interface whose single method reports a connection failure.
 */
package com.dorvero.android.ads.api;

public interface ViewMandatoryListener {

	public void onConnectionFailure();

}
