/*
 * Stand-in for the Tapjoy SDK (not available here).
 */
package com.tapjoy;

public interface TJAwardCurrencyListener {
	void onAwardCurrencyResponseFailure(String error);

	void onAwardCurrencyResponse(String currencyName, int balance);
}
