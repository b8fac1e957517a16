package com.dorvero.android.ads.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class starts a timer with given interval(period) , on timeout the calling
 * class must override "onTimeout" method to get notified on timeout.
 */
public abstract class PeriodicTimer {
    private Timer timer;
    private volatile boolean running = false;
    /**
     * Length of one tick; each tick adds it to elapsedMs.
     */
    private long periodMs = 1000;
    private long timeoutMs = 30000;
    private long elapsedMs = 0;

    /**
     * consturctor; the period stays at 1000 ms.
     * 
     * @param periodMs
     *            unused
     */
    public PeriodicTimer(final long periodMs) {
        this.periodMs = 1000;
    }

    /**
     * @param timeout
     *            sets the timeout interval
     */
    public final void setTimeoutMs(final int timeout) {
        this.timeoutMs = timeout;
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void onTimeout();

    public final void startTimer() {
        // Ignored while already running, so repeated calls do not stack timers.
        if (!this.running) {
            this.running = true;
            timer = new Timer();
            final PeriodicTimer self = this;
            // The first tick comes after one period, then one every period. With 1000 ms ticks and
            // a 30000 ms timeout, onTimeout fires on the 30th tick.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    self.elapsedMs += periodMs;
                    // A timeout of zero or less never fires.
                    if (timeoutMs > 0 && self.elapsedMs >= timeoutMs) {
                        // Fires once. The timer then cancels itself and clears elapsed time, so
                        // startTimer must be called again.
                        self.onTimeout();
                        self.running = false;
                        self.elapsedMs = 0;
                        timer.cancel();
                    }
                }
            }, this.periodMs, this.periodMs);
        }
    }

    public final void stopTimer() {
        if (running) {
            // Elapsed time is kept here; resetTimer is what clears it.
            timer.cancel();
            running = false;
        }
    }

    public final void resetTimer() {
        stopTimer();
        elapsedMs = 0;
    }
}
