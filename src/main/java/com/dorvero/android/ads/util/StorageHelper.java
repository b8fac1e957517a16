/*
 * Static helpers for the app's storage and runtime permissions. cacheValue creates a DiskCache in
 * a "cache" subfolder, using the app's external files folder when storage is mounted and the
 * internal cache folder otherwise, and stores one value there. writeStoredText and readStoredText
 * share a single text file in a fixed folder at the root of external storage. Both act only when
 * getStorageState reports read-write storage, and return false or "" otherwise. verifyPermissions
 * requests any of a fixed permission list not yet granted, on API 23 and later.
 */
package com.dorvero.android.ads.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StorageHelper {

    /**
     * Phone state, both location levels and both external storage permissions; verifyPermissions
     * checks each one.
     */
    private static String[] requiredPermissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * The missing permissions found by the most recent verifyPermissions call on API 23 or later;
     * null before the first such call.
     */
    private static ArrayList<String> permissionsToRequest;

    /**
     * Returns 2 for mounted read-write, 1 for mounted read-only and 0 for any other state; callers
     * treat only 2 as usable.
     */
    private static int getStorageState() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return 2;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState) ? 1 : 0;
    }

    /**
     * Each call builds a new DiskCache, so its key map starts empty and a file left from an
     * earlier call is overwritten. The cache is returned after the put, or null if the folder is
     * not writable or anything throws.
     */
    public static DiskCache cacheValue(final String value, final String key, final Context context) {
        DiskCache diskLruCache = null;
        try {
            File cacheDir;
            String cachePath;
            // getExternalFilesDir can return null while storage is unavailable, so the null check
            // sends that case to the internal cache folder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalFilesDir(null) != null) {
                cachePath = context.getExternalFilesDir(null).getAbsolutePath();
                cacheDir = new File(cachePath + File.separator + "cache");
            } else {
                cachePath = context.getCacheDir().getPath();
                cacheDir = new File(cachePath + File.separator + "cache");
            }
            diskLruCache = DiskCache.create(cacheDir, 5 * 1024 * 1024); // 5 MB cache
            if (diskLruCache != null) {
                diskLruCache.put(key, value);
            }
        } catch (Exception e) {
            diskLruCache = null;
        }
        return diskLruCache;
    }

    /**
     * Returns "" unless storage is read-write or the file is missing. Lines are joined without
     * their line breaks, so a file holding "a" and "b" on two lines gives "ab".
     */
    public static String readStoredText(final Context context) {
        switch (getStorageState()) {
        case 0:
        case 1:
            return "";
        default:
            String text = "";
            String result = "";
            try {
                // openStoredFile returns null when the file does not exist, which leaves text as
                // "".
                InputStream is = openStoredFile();
                if (is != null) {
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    is.close();
                    text = sb.toString();
                }
                result = text;
            } catch (FileNotFoundException e) {
                Log.e("login activity", "File not found: " + e.toString());
            } catch (IOException e2) {
                Log.e("login activity", "Can not read file: " + e2.toString());
            }
          return result;
        }
    
    }

    
    /**
     * Asks only for permissions not yet granted, with request code 4. That code is what arrives in
     * the activity's onRequestPermissionsResult. Any exception is logged and swallowed.
     */
    @TargetApi(23)
    public static void verifyPermissions(Activity activity) {
        Log.i("vmax", "verifyPermissions ");
        try {
            // Below API 23 nothing is checked or requested, and permissionsToRequest keeps its old
            // value.
            if(isMarshmallowOrLater()){
                String[] permissions = requiredPermissions;

                ArrayList<String> missing = new ArrayList<String>();

                for (String p : permissions) {

                    boolean permissionResult = true;
                    if(isMarshmallowOrLater()){
                        permissionResult = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
                    }

                    if (!permissionResult) {
                        missing.add(p);
                    }
                }
                // Stored even when empty, so after this point it reflects only this call.
                permissionsToRequest = missing;
                // The request is made only when something is missing; its outcome arrives later in
                // the activity's callback.
                if (missing.size() > 0) {
                    activity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                            4);
                }
            }    
        } catch (Exception e) {
            Log.i("vmax", "verifyPermissions "+e);
        }

    }


    /**
     * Replaces the shared text file's contents with text, creating the folder and the file as
     * needed. Returns true after the write, or false when storage is not read-write or an I/O
     * error occurs; errors are printed, not thrown.
     */
    public static boolean writeStoredText(final String text) {
        FileOutputStream fOutSt = null;
        try {
            switch (getStorageState()) {
            case 0:
            case 1:
                return false;
            default:
                File dir = null;
                String dirPath = null;
                String vmaxDirPath = null;
                dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    vmaxDirPath = dir.getPath() + "/vmax/";
                    dir = new File(vmaxDirPath);
                    dirPath = vmaxDirPath;
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    dir = dirPath != null ? new File(dirPath) : null;
                } else {
                    dir = null;
                }
                File logFile = new File(dir.getPath() + "/VmaxUniversal.txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The stream is opened without append, so any earlier contents are truncated.
                fOutSt = new FileOutputStream(logFile);
                // getBytes uses the platform default charset, and readStoredText decodes with that
                // same default.
                fOutSt.write(text.getBytes());
                fOutSt.close();
                return true;
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            if (fOutSt != null) {
                try {
                    fOutSt.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return false;
        } catch (IOException e4) {
            e4.printStackTrace();
            if (fOutSt != null) {
                try {
                    fOutSt.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Opens the file that writeStoredText writes; the concatenation doubles the separator, which
     * File collapses. Returns null when the file cannot be opened, and the caller must close the
     * stream.
     */
    private static InputStream openStoredFile() {
        FileInputStream fis = null;

        String path = Environment.getExternalStorageDirectory().getPath() + "/vmax/";
        try {
            File file = null;
            Log.i("vmax", "path: " + path);
            file = new File(path + "/VmaxUniversal.txt");
            Log.i("vmax", "path file: " + file.getPath());
            fis = new FileInputStream(file);
            return fis;
        } catch (FileNotFoundException e2) {
            Log.i("vmax", "path FileNotFoundException: " + e2);
            e2.printStackTrace();
            return fis;
        } catch (IOException e3) {
            e3.printStackTrace();
            return fis;
        }
    }
    
    /**
     * True on API 23 and later, the first level with runtime permission requests.
     */
    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
