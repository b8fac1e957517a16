package com.apptracker.android.re;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppBootReceiverService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startReEngagement(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startReEngagement(Intent intent) {
        try {
            if(intent != null) {
                AppReController reEngagementController = new AppReController(getApplicationContext());
                reEngagementController.loadReEngagement();
            }
        }
        catch(Exception e) {
            // failures are ignored
        }
    }
}
