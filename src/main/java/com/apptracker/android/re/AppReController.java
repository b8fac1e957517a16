/*
 * Fetches a re-engagement config, turns it into a wall-clock alarm, and on alarm-driven runs shows
 * a notification that opens the app. loadReEngagement starts an AppRequest.AppReTask holding this
 * controller. setResults stores a response and parses it into a ReConfig, and
 * reEngagementInitialized then acts on that state, so setResults must come first for any
 * scheduling to happen. Each alarm is a broadcast to AppReEngagement, which starts the cycle again
 * through AppReEngagementService. When an alarm run finds no config, scheduleNextAlarm retries
 * after a delay chosen from a stored error count.
 */
package com.apptracker.android.re;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import com.apptracker.android.BuildConfig;
import com.apptracker.android.module.AppAd;
import com.apptracker.android.request.AppRequest;
import com.apptracker.android.util.AppLog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppReController {
    static int                   instanceCount = 0;
    private AlarmManager         alarmManager;
    /**
     * Kept from the last scheduling. Both scheduling methods build it from the same component with
     * request code 0, so they refer to one and the same alarm.
     */
    private PendingIntent        pendingIntent;
    protected Context            context;
    /**
     * The fetch in flight, if any; loadReEngagement starts a new one only when this is null or
     * finished.
     */
    private AppRequest.AppReTask task          = null;
    private JSONObject           results;
    /**
     * Parsed from results by setResults. It is null when the response was absent or could not be
     * parsed, which makes scheduling skip and notifyReEngagement fall back to scheduleNextAlarm.
     */
    private ReConfig config;
    private static final String CHANNEL_ID = "re_engagement";

    /**
     * Filled by fromJSONObject: interval is the seconds until the next alarm (a negative value
     * disables it), ticker serves as both ticker and title, and text is the body.
     */
    public static class ReConfig {
        public int    interval;
        public String ticker;
        public String text;
    }

    /**
     * Replaces any pending alarm with one set interval seconds from now, and stores the interval
     * in preferences.
     */
    private void scheduleReEngagement() {
        AppLog.i("", BuildConfig.decodeString(""));
        SharedPreferences settingsPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsPreferences.edit();
        int interval = config.interval;
        Intent reIntent = new Intent(context, AppReEngagement.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, reIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        long currentDate = System.currentTimeMillis();
        try {
            alarmManager = (AlarmManager) (context.getSystemService(BuildConfig.decodeString("")));
            // Cancelling first means that a negative interval leaves no alarm pending.
            alarmManager.cancel(pendingIntent);
            if (interval >= 0) {
                AppLog.d("", AppAd.unscramble("") + calendar.getTimeInMillis() + BuildConfig.decodeString("") + currentDate);
                AppLog.d("", AppAd.unscramble(""));
                // Calendar.getInstance() holds the current time. The 1000L multiply is done in
                // long so that large intervals do not overflow: 86400 gives an alarm 86,400,000 ms
                // (one day) ahead, and 0 fires at once.
                setAlarm(alarmManager, calendar.getTimeInMillis() + (interval * 1000L), pendingIntent);
                editor.putLong(BuildConfig.decodeString(""), interval);
                editor.commit();
            }
            else {
                AppLog.d("", AppAd.unscramble(""));
            }
        }
        catch (Exception e) {
            AppLog.e("", BuildConfig.decodeString("") + e.getMessage());
            AppLog.printStackTrace("", e);
        }
    }

    // An alarm allowed while idle puts the app on the temporary allow list, so that
    // AppReEngagement may start its service from the background (API 26+).
    private static void setAlarm(AlarmManager alarmManager, long time, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
        }
        else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    public AppReController(Context context) {
        this.context = context;
    }

    /**
     * Acts on the state stored by setResults. It schedules the next alarm when a config was
     * parsed. Then, only if the alarm-fired flag set by AppReEngagementService is present, it
     * clears the flag and shows the notification or retries.
     */
    public void reEngagementInitialized() {
        if (results != null && config != null) {
            scheduleReEngagement();
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean isWaitingForResponse = sharedPreferences.getBoolean(BuildConfig.decodeString(""), false);
        if (isWaitingForResponse) {
            // The flag is cleared and committed before notifying, so a second call for the same
            // alarm does not notify again.
            editor.putBoolean(AppAd.unscramble(""), false);
            editor.commit();
            notifyReEngagement();
        }

    }

    /**
     * Returns true only when the notification was posted; any exception gives false, and that
     * attempt is not counted.
     */
    private boolean showNotification(Context context, int icon, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText,
                                     NotificationManager notificationManager, PendingIntent contentIntent, RemoteViews remoteView) {
        Notification notification;
        int SDK_VERSION = Build.VERSION.SDK_INT;
        AppLog.d("", BuildConfig.decodeString(""));
        long date = System.currentTimeMillis();
        try {
            notification = new Notification(icon, tickerText, date);
            // Auto-cancel dismisses the notification when the user taps it.
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            // A custom RemoteViews layout takes the place of title and text. notifyReEngagement
            // always passes null, so on Honeycomb and later the builder branch is the one used.
            if (remoteView != null) {
                notification.contentIntent = contentIntent;
                notification.contentView = remoteView;
            }
            else {
                if (SDK_VERSION < Build.VERSION_CODES.HONEYCOMB) {
                    AppLog.d("", AppAd.unscramble(""));
                    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                }
                else {
                    AppLog.d("", BuildConfig.decodeString(""));
                    Notification.Builder b = new Notification.Builder(context);
                    b.setWhen(date);
                    b.setTicker(tickerText);
                    b.setSmallIcon(icon);
                    b.setContentIntent(contentIntent);
                    b.setContentTitle(contentTitle);
                    b.setContentText(contentText);
                    b.setAutoCancel(true);
                    if (SDK_VERSION >= Build.VERSION_CODES.O) {
                        // On API 26+ a notification without a channel is not shown; creating a
                        // channel whose id already exists does not add a second one.
                        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
                        b.setChannelId(CHANNEL_ID);
                    }
                    notification = b.getNotification();
                }
            }
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            int notificationId = 800;
            notificationManager.notify(notificationId, notification);
            incrementCounter();
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            // Runs on success and failure alike, dropping the wake lock that AppReEngagement took
            // for this alarm.
            AppWakeLock.release();
        }

    }

    /**
     * With a config, builds a launch intent for this app's own entry activity and posts the
     * notification; without one, schedules a retry alarm.
     */
    private void notifyReEngagement() {
        if (results != null && config != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) (context.getSystemService(BuildConfig.decodeString("")));
            Intent launchIntent = null;
            Class<?> c = null;
            Class<?> launcherActivity = null;
            try {
                PackageManager pm = context.getPackageManager();
                String action = AppAd.unscramble("");
                Uri someUri = null;
                Intent intent = new Intent(action, someUri);
                String category = BuildConfig.decodeString("");
                intent.addCategory(category);
                String packageName = context.getPackageName();
                intent.setPackage(packageName);
                // The query is limited to this package, and the loop keeps the first matching
                // activity whose class loads.
                List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
                for (Iterator<ResolveInfo> i = infoList.iterator(); i.hasNext();) {
                    ResolveInfo info = i.next();
                    try {
                        String launcherClassName = info.activityInfo.name;
                        c = Class.forName(launcherClassName);
                        AppLog.d("", AppAd.unscramble("") + launcherClassName);
                        launcherActivity = c;
                        break;
                    }
                    catch (Exception e) {
                        launcherActivity = c;

                    }
                }
            }
            catch (Exception e2) {
                // Failed to find launcher name
                launcherActivity = null;
            }
            launchIntent = new Intent(context, launcherActivity);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
            // PendingIntent outside any existing activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            // Stays -1 if the app's info cannot be read, and the notification is then attempted
            // with that icon value.
            int appIcon = -1;
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                appIcon = appInfo.icon;
            }
            catch (Exception e) {
                AppLog.e("", BuildConfig.decodeString("") + e.getMessage());
            }
            AppLog.d("", AppAd.unscramble("") + appIcon);
            CharSequence tickerText;
            CharSequence contentTitle;
            CharSequence contentText;
            try {
                tickerText = config.ticker;
                contentTitle = config.ticker;
                contentText = config.text;
            }
            catch (Exception e) {
                return;
            }
            RemoteViews remoteView = null;
            showNotification(context, appIcon, tickerText, contentTitle, contentText, notificationManager, contentIntent, remoteView);
        }
        else {
            scheduleNextAlarm();
        }

    }

    /**
     * Schedules a retry after a missing config. The delay depends on an error count kept as a
     * string in its own preferences file.
     */
    private void scheduleNextAlarm() {
        SharedPreferences errorPrefs = context.getSharedPreferences(BuildConfig.decodeString(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor errorsPrefsEditor = errorPrefs.edit();
        String errorCount = errorPrefs.getString(AppAd.unscramble(""), BuildConfig.decodeString(""));
        int errorsPresentCount = Integer.valueOf(errorCount);
        long currentTimeInMillSec = System.currentTimeMillis();
        long time;
        // With more than 25 errors, it waits the stored number of seconds (0 if none) and
        // overwrites the count. For example, a stored value of 3600 gives an alarm one hour ahead.
        if (errorsPresentCount > 25) {
            long seconds = errorPrefs.getLong(AppAd.unscramble(""), 0);
            AppLog.i("", BuildConfig.decodeString("") + seconds + AppAd.unscramble(""));
            AppLog.i("", BuildConfig.decodeString("") + errorsPresentCount);
            long milliSec = seconds * 1000;
            time = currentTimeInMillSec + milliSec;
            errorsPrefsEditor.putString(AppAd.unscramble(""), BuildConfig.decodeString(""));
            errorsPrefsEditor.commit();
        }
        else if (errorsPresentCount % 5 == 0 && errorsPresentCount > 0) {
            long milliSec = 10 * 1000;
            time = currentTimeInMillSec + milliSec;
            AppLog.i("", AppAd.unscramble("") + errorsPresentCount);
            errorCount = "" + (errorsPresentCount + 1);
            errorsPrefsEditor.putString(BuildConfig.decodeString(""), errorCount);
            errorsPrefsEditor.commit();
        }
        else {
            long seconds = 10;
            long milliSec = seconds * 1000;
            time = currentTimeInMillSec + milliSec;
            AppLog.i("", AppAd.unscramble("") + errorsPresentCount);
            errorCount = "" + (errorsPresentCount + 1);
            errorsPrefsEditor.putString(BuildConfig.decodeString(""), errorCount);
            errorsPrefsEditor.commit();
        }
        alarmManager = (AlarmManager) (context.getSystemService(AppAd.unscramble("")));
        Intent reIntent = new Intent(context, AppReEngagement.class);
        // This uses the same component and request code as scheduleReEngagement, so this alarm
        // replaces any pending one rather than adding to it.
        pendingIntent = PendingIntent.getBroadcast(context, 0, reIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            setAlarm(alarmManager, time, pendingIntent);
        }
        catch (Exception e) {
            AppLog.printStackTrace("", e);
        }
    }

    /**
     * Needs both top-level objects and all three fields. A missing key makes the getters throw, so
     * the result is null, as it is for null input.
     */
    public static ReConfig fromJSONObject(JSONObject responseJSON) {
        JSONObject configObject;
        JSONObject displayObject;
        ReConfig config = null;
        try {
            if(responseJSON != null) {
                configObject = responseJSON.getJSONObject("");
                displayObject = responseJSON.getJSONObject(BuildConfig.decodeString(""));

                if(configObject == null || displayObject == null) return null;

                config = new ReConfig();
                config.interval = configObject.getInt(AppAd.unscramble(""));
                config.ticker   = displayObject.getString(BuildConfig.decodeString(""));
                config.text     = displayObject.getString(AppAd.unscramble(""));

                StringBuilder message = new StringBuilder()
                        .append(BuildConfig.decodeString(""))
                        .append(config.interval)
                        .append(AppAd.unscramble(""))
                        .append(config.ticker)
                        .append(BuildConfig.decodeString(""))
                        .append(config.text);

                AppLog.i("", message.toString());
            }
        }
        catch (Exception ignored) {
            return null;
        }

        return config;
    }

    /**
     * Null input clears config but keeps the previous results. reEngagementInitialized needs both,
     * so nothing is scheduled afterwards.
     */
    public void setResults(JSONObject results) {
        if(results != null) {
            this.results = results;
            SharedPreferences settingsPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsPreferences.edit();
            // A response that fails to parse leaves config null while results is still set.
            config = fromJSONObject(this.results);

        } else {
            this.config = null;
        }
    }

    /**
     * Starts one AppReTask with this controller and the stored view id (an empty string if none).
     * A call made while an earlier task of this controller is still pending or running only logs.
     */
    public void loadReEngagement() {
        boolean thereIsntATask = true;
        if (task != null) {
            AppLog.i("", BuildConfig.decodeString("") + task.getStatus());
            thereIsntATask = task.getStatus() == AsyncTask.Status.FINISHED;
        }
        if (thereIsntATask) {
            SharedPreferences settingsPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
            String viewId = settingsPreferences.getString(BuildConfig.decodeString(""), "");
            task = new AppRequest.AppReTask(this, context, viewId);
            task.execute("");
        } else {
            AppLog.i("", AppAd.unscramble(""));
        }
    }

    /**
     * Counts posted notifications in preferences; commit writes synchronously before returning.
     */
    private void incrementCounter() {
        AppLog.i("", BuildConfig.decodeString(""));
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppAd.unscramble(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int counter = sharedPreferences.getInt(BuildConfig.decodeString(""), 0);
        editor.putInt(AppAd.unscramble(""), counter + 1);
        editor.commit();
    }


}
