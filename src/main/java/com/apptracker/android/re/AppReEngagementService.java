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
        runReEngagement(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void runReEngagement(Intent intent) {
        try {
            if(intent != null) {
                AppLog.d("", AppAd.unscramble(""));
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppAd.unscramble(""), 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(AppAd.unscramble(""), true);
                editor.commit();
                AppReController reEngagementController = new AppReController(getApplicationContext());
                reEngagementController.loadReEngagement();
            }
        }
        catch(Exception e) {
            AppLog.printStackTrace("", e);
        }
        finally {
            AppWakeLock.release();
        }
    }
}
