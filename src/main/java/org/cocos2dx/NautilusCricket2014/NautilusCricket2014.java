/*
 * Main activity that builds four ad helpers in onCreate, passes onResume on to the Pokkt helper,
 * and keeps a coin balance that the helpers credit through two callback methods. Both callbacks
 * add to the same atomic counter and log the new total, so credits that arrive on different
 * threads are not lost.
 */
package org.cocos2dx.NautilusCricket2014;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.NautilusCricket2014.mobvista.MobvistaIntegration;
import org.cocos2dx.NautilusCricket2014.pokkt.PokktHelper;
import org.cocos2dx.NautilusCricket2014.seventynines.SeventyninesHelper;
import org.cocos2dx.NautilusCricket2014.tapjoy.TapjoyHelper;

/**
 * The game's main activity. The game engine is not here: this starts the ad helpers and keeps the
 * player's coins that they credit.
 */
public class NautilusCricket2014 extends Activity {
	static final String TAG = "NautilusCricket2014";
	/**
	 * Static reference set in onCreate before any helper is built. It is null until the first
	 * onCreate, and each later onCreate replaces it.
	 */
	public static NautilusCricket2014 pInstance;
	/** Set by the 79 helper before it shows an ad. */
	public boolean isAdShow = false;
	/** The player's coins; the helpers may credit them from any thread. */
	public final AtomicInteger coins = new AtomicInteger();
	public SeventyninesHelper seventyninesHelper;
	public TapjoyHelper tapjoyHelper;
	public PokktHelper pokktHelper;
	public MobvistaIntegration mobvistaIntegration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Pokkt and Mobvista helpers read pInstance in their constructors.
		pInstance = this;
		seventyninesHelper = new SeventyninesHelper(this);
		tapjoyHelper = new TapjoyHelper(this);
		pokktHelper = new PokktHelper(this);
		mobvistaIntegration = new MobvistaIntegration(this);
		Log.i(TAG, "ad helpers started");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pokktHelper is non-null here because onCreate always runs before onResume and builds it.
		pokktHelper.onResume();
	}

	/** An ad finished or credits were earned now. */
	public void earningAdFinish(int amount) {
		// addAndGet returns the balance after the credit. For example, a balance of 100 and an
		// amount of 20 logs "coins 120". A negative amount lowers the balance.
		Log.i(TAG, "earningAdFinish " + amount + ", coins " + coins.addAndGet(amount));
	}

	/** A reward found by the offer wall's setup query. */
	public void earningAdFinish1(int amount) {
		Log.i(TAG, "earningAdFinish1 " + amount + ", coins " + coins.addAndGet(amount));
	}
}
