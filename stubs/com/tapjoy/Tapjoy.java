/*
 * Stand-in for the Tapjoy SDK (not available here): connecting succeeds for any key, and the
 * player's currency balance is kept here, process-wide.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
	static final String TAG = "Tapjoy";
	static final String CURRENCY = "coins";
	public static boolean connected = false;
	public static int balance = 0;
	public static TJEarnedCurrencyListener earnedCurrencyListener;

	/**
	 * The listener is called before this returns; the SDK's connect reaches its server and answers
	 * asynchronously.
	 */
	public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> flags,
			TJConnectListener listener) {
		connected = sdkKey != null && !sdkKey.isEmpty();
		Log.i(TAG, "connect " + (connected ? "succeeded" : "failed") + ", flags " + flags);
		if (connected) {
			listener.onConnectSuccess();
		} else {
			listener.onConnectFailure();
		}
		return connected;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		earnedCurrencyListener = listener;
	}

	/**
	 * The balance is read from the static field here, not asked of the SDK's server.
	 */
	public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
		if (!connected) {
			listener.onGetCurrencyBalanceResponseFailure("not connected");
			return;
		}
		Log.i(TAG, "balance " + balance + " " + CURRENCY);
		listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
	}

	public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
		if (!connected) {
			listener.onAwardCurrencyResponseFailure("not connected");
			return;
		}
		balance += amount;
		listener.onAwardCurrencyResponse(CURRENCY, balance);
	}
}
