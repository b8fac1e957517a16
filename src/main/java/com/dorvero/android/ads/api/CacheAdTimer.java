/*
 * Times a cached ad fetch. It logs on every tick and, when it finishes, cancels the load unless
 * the view has marked it as cancelled.
 */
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

	CacheAdTimer(VmaxAdView adView, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.adView = adView;
	}

	@Override
	public void onFinish()
	{
		Log.i("vmax", "Cache Ad Time out ");
		// The flag is checked only at finish time; setting it beforehand prevents the
		// cancellation.
		if (!this.adView.timerCancelled)
			this.adView.cancelAdOnTimeout();
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		Log.i("vmax", "Cache Ad Fetching...");
	}
}
