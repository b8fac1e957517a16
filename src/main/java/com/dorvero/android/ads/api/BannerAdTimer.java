package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Same timeout as CacheAdTimer; only the tick log text differs. It cancels unless timerCancelled
 * is set.
 */
final class BannerAdTimer extends CountDownTimer
{
	private VmaxAdView adView;

	BannerAdTimer(VmaxAdView paramVmaxAdView, long paramLong1, long paramLong2)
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
		Log.i("vmax", "Loading Ad...");
	}
}
