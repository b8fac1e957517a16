/*
 * Runs on each alarm. It sets a preference flag marking the run as alarm-driven, then starts an
 * AppReController fetch whose completion callback stops the service for this start id. Because of
 * the flag, reEngagementInitialized shows the notification, or retries, in addition to
 * rescheduling.
 */
package com.apptracker.android.re;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.apptracker.android.module.AppAd;
import com.apptracker.android.util.AppLog;

public class AppReEngagementService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runReEngagement(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The service stops once the fetched config is handled, or at once when no fetch starts.
    private void runReEngagement(Intent intent, final int startId) {
        try {
            if(intent != null) {
                AppLog.d("", AppAd.unscramble(""));
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppAd.unscramble(""), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Committed before the fetch starts, so the flag is on disk when
                // reEngagementInitialized reads it.
                editor.putBoolean(AppAd.unscramble(""), true);
                editor.commit();
                AppReController reEngagementController = new AppReController(getApplicationContext()) {
                    @Override
                    public void reEngagementInitialized() {
                        super.reEngagementInitialized();
                        stopSelf(startId);
                    }
                };
                reEngagementController.loadReEngagement();
                return;
            }
        }
        catch(Exception e) {
            AppLog.printStackTrace("", e);
        }
        finally {
            // The finally block also runs on the early return, so the wake lock is dropped once
            // the fetch has started, not when it ends.
            AppWakeLock.release();
        }
        stopSelf(startId);
    }
}
