/*
 * Watches dummyPopup once the interstitial timer has run out. A back key down event or a dismissal
 * cancels the load through the timer's view. The dismissal path cancels only if the view is not
 * already marked cancelled.
 */
package com.dorvero.android.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Back key handler for the dummy popup. ACTION_DOWN cancels the ad load, and returning false
 * leaves the event unconsumed. The popup's own window takes the back key and dismisses it, so a
 * dismissal while the load is still under way cancels it the same way.
 */
final class InterstitialTimeoutListener implements View.OnKeyListener, PopupWindow.OnDismissListener
{
	private InterstitialAdTimer countdown;

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Keys other than back are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the down event cancels, so one press cancels once and not again on key up.
			if( event.getAction() == KeyEvent.ACTION_DOWN)
			{
				Log.i("vmax", "enable back key of dummy popoup skip");
				countdown.adView.cancelAdOnTimeout();
			}
		}
		return false;
	}

	@Override
	public void onDismiss() {
		// Posted, so that a dismissal made by cancelAdOnTimeout itself finds the load ended.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The flag is read inside the posted task, after any cancellation already under
				// way has set it.
				if (!countdown.adView.timerCancelled) {
					Log.i("vmax", "dummy popoup dismissed while loading");
					countdown.adView.cancelAdOnTimeout();
				}
			}
		});
	}

	InterstitialTimeoutListener(InterstitialAdTimer countdown)
	{
		this.countdown = countdown;
	}
}
