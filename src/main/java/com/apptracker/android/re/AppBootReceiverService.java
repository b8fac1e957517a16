/*
 * Started by AppReEngagement after a reboot, this service creates an AppReController whose
 * completion callback stops the service for this start id, then begins the config fetch so that a
 * fresh alarm can be scheduled.
 */
package com.apptracker.android.re;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppBootReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startReEngagement(intent, startId);
        // START_NOT_STICKY means that if the process dies, the system does not recreate the
        // service with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // The service stops once the fetched config is handled, or at once when no fetch starts.
    private void startReEngagement(Intent intent, final int startId) {
        try {
            if(intent != null) {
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
            // failures are ignored
        }
        // Reached on a null intent, or when building or starting the controller throws.
        stopSelf(startId);
    }
}
