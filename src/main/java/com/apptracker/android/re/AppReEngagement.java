/*
 * Receives both the boot broadcast and the alarms that AppReController sets. Boot restarts the
 * fetch through AppBootReceiverService, while an alarm takes a wake lock and starts
 * AppReEngagementService.
 */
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
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // alarms do not survive a reboot: AppBootReceiverService fetches the config again
            context.startService(new Intent(context, AppBootReceiverService.class));
            return;
        }
        // Taken before startService so that the device stays awake until the service runs; the
        // service or showNotification releases it.
        AppWakeLock.acquire(context);
        AppLog.i("", AppDeviceParamaters.decodeString(""));
        context.startService(new Intent(context, AppReEngagementService.class));
    }
}
