package com.dorvero.android.ads.common;

import android.util.Log;

/**
 * this is used to refresh the ad on the given interval.
 */
public final class RefreshTimer extends PeriodicTimer {
    /**
     * this listener to notify the listener for refresh after particular time.
     */
    private RefreshListener listener;

    /**
     * interface to notify the listener for getting new Ad.
     */
    public static interface RefreshListener {
        void onCallRefresh();
    }

    /**
     * refresh interval and state.
     */
    private int refreshIntervalMs = 30000;
    private boolean refreshEnabled = true;
    private boolean refreshPaused = false;
    private boolean allowShortInterval = false;

    /**
     * 
     * @param listener
     *            this listener to notify the listener for refresh after
     *            particular time.
     */
    public RefreshTimer(RefreshListener listener) {
        // The base constructor always uses 1000 ms ticks; the 30 s interval itself is applied
        // through setTimeoutMs.
        super(30000);

        this.listener = listener;
    }

    /**
     * start refresh for ads.
     */
    public final void startRefresh() {
        // When refresh is disabled, the timer is also reset, so a countdown that was already under
        // way cannot fire.
        if (refreshEnabled) {
            Log.d("vmax", "refresh Timer Started");
            super.setTimeoutMs(refreshIntervalMs);
            startTimer();
        } else {
            Log.d("vmax", "refresh Timer not Started");
            resetTimer();
        }
    }

    /**
     * set rate for refresh of the ads.
     * 
     * @param interval
     *            this is seconds for which we want to refresh the ad every time
     */
    public final void setRefreshRate(int interval) {
        Log.d("vmax", "Refresh Rate set for " + interval + " seconds");
        // Intervals under 30 s are ignored unless short intervals are allowed, and the previous
        // value stays. Example: 20 gives 20000 ms if allowed, otherwise it stays 30000.
        if (allowShortInterval) {
            refreshIntervalMs = interval * 1000;
        } else if (interval >= 30) {
            refreshIntervalMs = interval * 1000;
        }
        // This also affects a running countdown, because the base timer compares elapsed time
        // against the timeout on every tick.
        super.setTimeoutMs(refreshIntervalMs);
    }

    /**
     * enable to refresh the ads.
     * 
     * @param enabled
     *            this is will set true of ad needs to refresh.
     */
    public final void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        // If Toggled Off, must be stopped
        if (!refreshEnabled) {
            resetTimer();
        }
    }

    /**
     * stop refresh of ad after interval.
     */
    public final void stopRefresh() {
        refreshEnabled = false;
        resetTimer();
    }

    /**
     * allow refresh intervals shorter than 30 seconds.
     * 
     * @param allow
     *            true to accept short intervals.
     */
    public final void setAllowShortInterval(boolean allow) {
        this.allowShortInterval = allow;
    }

    /**
     * pauses the refresh timer.
     */
    public final void pauseRefresh() {
        // Only a running timer is marked paused, so resumeRefresh after pausing an idle timer does
        // nothing.
        if (super.isRunning()) {
            refreshPaused = true;
            // stopTimer keeps the elapsed count, so resuming continues the countdown rather than
            // restarting it.
            stopTimer();
        }
    }

    /**
     * stops the timer when the view goes away; refresh stays enabled.
     */
    public final void release() {
        refreshPaused = false;
        resetTimer();
    }

    public final void resumeRefresh() {
        if (refreshPaused) {
            refreshPaused = false;
            startTimer();
        }
    }

    @Override
    public final boolean isRunning() {
        return super.isRunning();
    }

    @Override
    protected final void onTimeout() {
        // Runs on the java.util.Timer thread, not the UI thread. The timer stops after this, so
        // the next cycle needs another startRefresh.
        listener.onCallRefresh();
    }
}
