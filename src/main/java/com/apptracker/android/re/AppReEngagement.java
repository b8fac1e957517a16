package com.apptracker.android.re;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apptracker.android.util.AppDeviceParamaters;
import com.apptracker.android.util.AppLog;

public class AppReEngagement extends BroadcastReceiver {

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWakeLock.acquire(context);
        AppLog.i("", AppDeviceParamaters.decodeString(""));
        context.startService(new Intent(context, AppReEngagementService.class));
    }
}
