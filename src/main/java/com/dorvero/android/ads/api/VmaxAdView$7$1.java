package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Back key handler for the dummy popup. ACTION_DOWN cancels the ad load, and returning false
 * leaves the event unconsumed.
 */
final class VmaxAdView$7$1 implements View.OnKeyListener
{
	private VmaxAdView$7 countdown;

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( event.getAction() == KeyEvent.ACTION_DOWN)
			{
				Log.i("vmax", "enable back key of dummy popoup skip");
				countdown.adView.cancelAdOnTimeout();
			}
		}
		return false;
	}

	VmaxAdView$7$1(VmaxAdView$7 paramVmaxAdView)
	{
		this.countdown = paramVmaxAdView;
	}
}
