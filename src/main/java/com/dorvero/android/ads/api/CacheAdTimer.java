package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Timeout for fetching a cached ad. When it finishes, it cancels the load unless timerCancelled
 * was set first.
 */
final class CacheAdTimer extends CountDownTimer
{
	private VmaxAdView adView;

	CacheAdTimer(VmaxAdView paramVmaxAdView, long paramLong1, long paramLong2)
	{
		super(paramLong1, paramLong2);
		this.adView = paramVmaxAdView;
	}

	@Override
	public void onFinish()
	{
		Log.i("vmax", "Cache Ad Time out ");
		if (!this.adView.timerCancelled)
			this.adView.cancelAdOnTimeout();
	}

	@Override
	public void onTick(long paramLong)
	{
		Log.i("vmax", "Cache Ad Fetching...");
	}
}
