package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Ad timeout. If it ends without being cancelled, it reveals the close button and lets the back
 * key on dummyPopup, or its dismissal, cancel the load.
 */
final class InterstitialAdTimer extends CountDownTimer
{
	final VmaxAdView adView;

	InterstitialAdTimer(VmaxAdView paramVmaxAdView, long paramLong1, long paramLong2)
	{
		super(paramLong1, paramLong2);
		this.adView = paramVmaxAdView;
	}

	@Override
	public void onFinish()
	{
		Log.i("vmax", "Ad Time out ");
		if (!this.adView.timerCancelled)
		{
			// 0 is View.VISIBLE.
			this.adView.closeButton.setVisibility(0);
			if (this.adView.dummyPopup != null)
			{
				Log.i("vmax", "enable back key of dummy popoup");
				InterstitialTimeoutListener backKey = new InterstitialTimeoutListener(this);
				this.adView.dummyPopup.getContentView().setOnKeyListener(backKey);
				this.adView.dummyPopup.setOnDismissListener(backKey);
			}
		}
	}

	@Override
	public void onTick(long paramLong)
	{
		Log.i("vmax", "Ad Fetching...");
	}
}
