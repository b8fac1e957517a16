/*
 * Keeps one process-wide wake lock in a static field, so that the alarm receiver can take it and a
 * later service or notification step can drop it without passing an object around.
 */
package com.apptracker.android.re;

import android.content.Context;
import android.os.PowerManager;

import com.apptracker.android.util.AppEncryption;
import com.apptracker.android.util.AppExceptionHandler;
import com.apptracker.android.util.AppLog;

public abstract class AppWakeLock {

    private static PowerManager.WakeLock wakeLock;

    public static void release() {
        AppLog.d("", AppExceptionHandler.decodeString(""));
        try {
            if(wakeLock != null) {
                wakeLock.release();
            }
            // Nulling the field makes later calls do nothing, so the two release points for one
            // alarm do not both release the lock.
            wakeLock = null;
        }
        catch(Exception e) {
            AppLog.e("",  AppEncryption.decodeString("") +e.getMessage());
            AppLog.printStackTrace("",  e);
            wakeLock = null;
        }

    }

    public static void acquire(Context context) {
        AppLog.d("", AppEncryption.decodeString(""));
        // A lock still held from an earlier alarm is released first, so at most one lock is
        // tracked.
        if(wakeLock != null) {
            wakeLock.release();
        }

        try {
            AppLog.d("", AppExceptionHandler.decodeString(""));
            PowerManager powerManager =(PowerManager)context.getSystemService(AppEncryption.decodeString(""));
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is
            // acquired; ON_AFTER_RELEASE keeps it on briefly after release.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    |PowerManager.ACQUIRE_CAUSES_WAKEUP
                    |PowerManager.ON_AFTER_RELEASE, AppExceptionHandler.decodeString(""));
            wakeLock.acquire();
        }
        catch(Exception e) {
            AppLog.e("", AppEncryption.decodeString("") +e.getMessage());
            AppLog.printStackTrace("", e);
        }

    }

    // XOR-decodes the string from the end, alternating the keys 0x40 and 0x2b
    public static String decodeString(String encodedString) {
        final int encodedLength = encodedString.length();
        int i = encodedLength;
        char[] chars = new char[i];


        // For odd lengths, index 0 takes 0x40 and the break ends the loop; for example, length 3
        // uses 0x40, 0x2b, 0x40 from index 2 down.
        while (i > 0) {
            char c = encodedString.charAt(--i);
            chars[i] = (char) (c ^ 0x40);
            if (i == 0)
                break;
            char d = encodedString.charAt(--i);
            chars[i] = (char) (d ^ 0x2b);
        }

        return new String(chars);
    }

}
