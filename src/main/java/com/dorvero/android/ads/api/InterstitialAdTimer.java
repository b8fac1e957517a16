/*
 * Times an interstitial load. On timeout it shows the close button and attaches an
 * InterstitialTimeoutListener to dummyPopup, so the back key or the popup's dismissal can end the
 * stalled load.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

/**
 * Ad timeout. If it ends without being cancelled, it reveals the close button and lets the back
 * key on dummyPopup, or its dismissal, cancel the load.
 */
final class InterstitialAdTimer extends CountDownTimer
{
	final VmaxAdView adView;

	InterstitialAdTimer(VmaxAdView adView, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.adView = adView;
	}

	@Override
	public void onFinish()
	{
		Log.i("vmax", "Ad Time out ");
		if (!this.adView.timerCancelled)
		{
			// The close button is shown whether or not there is a popup.
			this.adView.closeButton.setVisibility(View.VISIBLE);
			if (this.adView.dummyPopup != null)
			{
				Log.i("vmax", "enable back key of dummy popoup");
				// One listener object serves both the key and the dismissal, and through this
				// timer it reaches the view.
				InterstitialTimeoutListener backKey = new InterstitialTimeoutListener(this);
				this.adView.dummyPopup.getContentView().setOnKeyListener(backKey);
				this.adView.dummyPopup.setOnDismissListener(backKey);
			}
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		Log.i("vmax", "Ad Fetching...");
	}
}
