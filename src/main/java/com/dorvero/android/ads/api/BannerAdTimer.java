/*
 * Times a banner load. Construction sets the duration and tick interval, and when the timer
 * finishes the load is cancelled unless the view has marked it as cancelled.
 */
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

	BannerAdTimer(VmaxAdView adView, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.adView = adView;
	}

	@Override
	public void onFinish()
	{
		Log.i("vmax", "Cache Ad Time out ");
		// timerCancelled is read when the timer finishes, so setting the flag is enough to stop
		// the cancellation even if the timer keeps running.
		if (!this.adView.timerCancelled)
			this.adView.cancelAdOnTimeout();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		Log.i("vmax", "Loading Ad...");
	}
}
