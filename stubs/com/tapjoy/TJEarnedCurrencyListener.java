/*
 * Stand-in for the Tapjoy SDK (not available here).
 */
package com.tapjoy;

public interface TJEarnedCurrencyListener {
	void onEarnedCurrency(String currencyName, int amount);
}
