/*
 * Keeps one currency's balance as a long in private preferences under keyName;
 * awardVirtualCurrency adds to it.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A virtual currency: its name, its icon for the reward popups (a drawable id, or 0 for the
 * platform's) and its balance, kept in the app's preferences "vmax_wallet" under its name.
 */
public class WalletElement {
    public String keyName;
    public int iconid;
    private final SharedPreferences prefs;

    public WalletElement(Context context, String keyName, int iconid) {
        this.keyName = keyName;
        this.iconid = iconid;
        prefs = context.getSharedPreferences("vmax_wallet", Context.MODE_PRIVATE);
    }

    public synchronized void awardVirtualCurrency(long amount) {
        // Reads, adds and commits while holding this instance's lock, and commit writes before it
        // returns. A key with no balance yet starts from 0, and a negative amount lowers the
        // balance.
        prefs.edit().putLong(keyName, prefs.getLong(keyName, 0) + amount).commit();
    }
}
