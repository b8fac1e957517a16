/*
 * Static helpers for Android: screen-size and unit conversion, platform version checks, network
 * and permission queries, location lookup, deep-link and calendar intents, asset loading, image
 * saving and conversion from JSON to collections. The methods do not depend on each other, with
 * one exception. shuffle writes the static decrypt_seed and decrypt reads it, so a decrypt only
 * reverses the most recent shuffle. getIMSI and getSimSerialNumber return device identifiers
 * passed through encrypt, which puts the trimmed key in front of shuffle's digit string. Most
 * methods catch their own failures and return null, an empty value, zero or a default instead of
 * throwing.
 */
package com.dorvero.android.ads.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    public static final int ANIMATION_FADE_IN_TIME = 250;
    /**
     * Shorthand for API level 11, used by the strict version tests in getHeight and getWidth and
     * by isHoneyCombAndAbove and isHonycombBellow.
     */
    private static final int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;
    /**
     * String codes returned by getNetworkClass: "1" for Wi-Fi, "2" for a mobile subtype not listed
     * there, then "3", "4" and "5" for the 2G, 3G and 4G groups. getNetworkState returns the same
     * "1" and "2" as literals.
     */
    private static final String IS_WIFI_CONNECTED = "1";
    private static final String IS_CARRIER_CONNECTED = "2";//unknown

    // 2G networks
    private static final String IS_2G_CONNECTED = "3";
    // 3G networks
    private static final String IS_3G_CONNECTED = "4";
    // 4G networks
    private static final String IS_4G_CONNECTED = "5";
    static private boolean mAnimationProgress;
    private static Context m_context;
    /**
     * Substitution table. shuffle finds a digit's index here and outputs a digit computed from
     * that index, and decrypt indexes back into it. Both arrays must stay ten entries long because
     * the wrap-around arithmetic uses ALL_CHARS.length.
     */
    private static char[] ALL_CHARS = {'9', '5', '2', '4', '3', '8', '7', '6', '1', '0'};
    /**
     * DCR_CHARS[j] is the digit j, so the index decrypt finds is the digit's own value.
     */
    private static char[] DCR_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Written by every shuffle call and read by decrypt, so decrypt always uses the seed of the
     * most recent shuffle, whatever key that call used; it is 0 before any shuffle runs.
     */
    private static int decrypt_seed = 0;

    public static int convertDpToPixel(float dp) {
        // Values of zero or less are cast to int without scaling, so 0 stays 0 and -1.5 becomes
        // -1. Positive values are scaled with the system display metrics rather than an app
        // context and then rounded, so 10dp at density 2.0 gives 20.
        return dp <= 0.0F ? (int) dp
                : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * This method converts device specific pixels to density independent pixels which is used for font size
     */
    public static int convertPixelsToDp(float px) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 30px at 480 dpi gives 30 / 3 = 10. The cast
        // truncates instead of rounding, so 31px also gives 10.
        int dp = (int) (px / (metrics.densityDpi / 160f));
        return dp;
    }

    // Reverses the digit substitution done by shuffle, skipping the key prefix
    private static String decrypt(String encrypted, String key) {
        String decrypted = null;
        try {
            StringBuffer decryptedBuffer = new StringBuffer();
            // Skips the first key.length() characters, which encrypt filled with the key. Each
            // remaining digit value j is shifted down by decrypt_seed and looked up in ALL_CHARS,
            // wrapping below zero. With seed 6, digit 3 gives diff 3 and maps to ALL_CHARS[7],
            // which undoes shuffle turning index 7 into |10 - 13| = 3.
            for (int i = key.length(); i < encrypted.length(); i++) {
                for (int j = 0; j < DCR_CHARS.length; j++) {
                    // A character that is not an ASCII digit matches no entry and adds nothing to
                    // the output.
                    if (encrypted.charAt(i) == DCR_CHARS[j]) {
                        if (j - decrypt_seed >= 0) {
                            decryptedBuffer.append(ALL_CHARS[j - decrypt_seed]);
                        } else {
                            int diff = decrypt_seed - j;
                            if (ALL_CHARS.length - diff < ALL_CHARS.length) {
                                decryptedBuffer.append(ALL_CHARS[ALL_CHARS.length - diff]);
                            } else {
                                decryptedBuffer.append(ALL_CHARS[ALL_CHARS.length - decrypt_seed]);
                            }
                        }
                        break;
                    }
                }
            }
            decrypted = new String(decryptedBuffer);
        } catch (Exception e) {
        }
        // A null key or a null input throws inside the try, and the method then returns null.
        return decrypted;
    }

    public static int dpToPx(int dp, Context context) {
        Resources r = context.getResources();
        // Uses the density of the given context, not the system metrics that convertDpToPixel
        // uses, and rounds, so 3dp at density 1.5 gives Math.round(4.5) = 5.
        return Math.round(r.getDisplayMetrics().density * dp);
    }

    private static String encrypt(String original, String key) {
        String encrypted = original;
        try {
            // A null or empty key leaves the input unchanged; only a non-empty key triggers
            // shuffle.
            if ((key != null && !key.equals(""))) {
                String shuffledEncrypted = shuffle(original, key);
                // The output is the trimmed key followed by the shuffled digits. Because the key
                // is in the clear at the front, decrypt knows how many leading characters to skip.
                byte[] encryptedBytes = (key.trim() + shuffledEncrypted).getBytes();
                encrypted = new String(encryptedBytes);
            }
        } catch (Exception e) {
            encrypted = null;
        }
        return encrypted;
    }

    /**
     * This method returns the build version name retrieved from the application manifest.
     */
    public static String getBuildVersionName(Context context) {
        // Stays empty when the context is null or when the package lookup throws
        // NameNotFoundException.
        String versionName = "";
        try {
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static Intent getCallenderEvent(String dataStartString, String dataEndString, String location, String title, String description) {
        // Builds the calendar event intent but does not start it. Both calendars start at the
        // current time and are overwritten only by successful parses. If the start fails to parse,
        // the end is never parsed and both times stay at the current time; if only the end fails,
        // only the end stays at the current time.
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        try {
            // The input must have hours and minutes with no seconds, a literal T between date and
            // time, and a trailing time zone.
            DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmzzzzz");
            Date date;

            date = iso8601Format.parse(dataStartString);
            startTime.setTime(date);

            date = iso8601Format.parse(dataEndString);
            endTime.setTime(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The MIME type of a single calendar event item, so that a calendar app answers
        // ACTION_EDIT with an event editor prefilled from the extras.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        return intent;
    }

    public static int getHeight(Context context) {
        // The context must be non-null. Above API 11 the height comes from Display.getSize; at API
        // 11 and below it comes from the older Display.getHeight.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mheight;
        if (Build.VERSION.SDK_INT > HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            mheight = size.y;
        } else {
            mheight = display.getHeight();
        }
        return mheight;
    }

    public static String getIMSI(Context context, String key) {
        String imsiNumber = null;
        String encImsiNumber;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the subscriber ID can throw, for example a SecurityException when
            // phone-state permission is missing. The catch then leaves imsiNumber null, the same
            // result as when the device reports no ID.
            imsiNumber = telephonyManager.getSubscriberId();
            if (imsiNumber != null) {
                encImsiNumber = encrypt(imsiNumber, key);
                decrypt(encImsiNumber, key);
                imsiNumber = encImsiNumber;
            }
        } catch (Exception ex) {

        }
        return imsiNumber;
    }

    public static Double[] getLatitudeLogitude(Context context) {
        LocationManager lm = null;
        Location location = null;
        // Entries stay null when neither location permission is granted or neither provider has a
        // last fix, so the caller gets a non-null array of nulls rather than null.
        Double[] loc = new Double[3];
        Log.i("vmax", "getLatitudeLogitude : ");
        try {
            // Either fine or coarse permission is enough. The last GPS fix is tried first and the
            // last network fix is the fallback; neither call asks for a new fix.
            if ((context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Log.i("vmax", "gps location : " + location);
                if (location == null || (location != null && location.equals(""))) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Log.i("vmax", "network location : " + location);
                }
                if (location != null) {
                    Double lat, lon;
                    float accuracy;
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    accuracy = location.getAccuracy();
                    loc[0] = lat;
                    loc[1] = lon;
                    // Index 2 holds the fix's accuracy in metres, widened from float to Double.
                    loc[2] = Double.valueOf(accuracy);
                    Log.i("vmax", "Accuracy : " + loc[2]);
                }
            }
        } catch (Exception ex) {
            // After any exception the result is null unless a retry with the network provider
            // finds a fix. If lm was never obtained, for example because the context was null, the
            // retry throws too and null is returned.
            loc = null;
            try {
                if (location == null || (location != null && location.equals(""))) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Log.i("vmax", "network location : " + location);
                }
                if (location != null) {
                    Double lat, lon;
                    float accuracy;
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    accuracy = location.getAccuracy();
                    loc = new Double[3];
                    loc[0] = lat;
                    loc[1] = lon;
                    loc[2] = Double.valueOf(accuracy);
                    Log.i("vmax", "Accuracy : " + loc[2]);
                    return loc;
                }
                loc = null;
            } catch (Exception exc) {
            }
        }
        return loc;
    }

    public static String getNetworkClass(Context context) {
        String networkType = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives null. So does any type other
            // than Wi-Fi or mobile, and so does a thrown exception such as a missing network-state
            // permission.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return IS_WIFI_CONNECTED;
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes are grouped by generation. GPRS, EDGE, CDMA, 1xRTT and iDEN
                    // give "3", the EVDO, HSPA, UMTS and eHRPD families give "4", LTE gives "5",
                    // and any other subtype gives "2".
                    switch (activeNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = IS_2G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = IS_2G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = IS_2G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = IS_2G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = IS_3G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = IS_2G_CONNECTED;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = IS_4G_CONNECTED;
                            break;
                        default:
                            networkType = IS_CARRIER_CONNECTED;
                            break;
                    }
                } else {
                    networkType = null;
                }
            } else {
                networkType = null;
            }
        } catch (Exception e) {
            networkType = null;
        }
        return networkType;
    }

    public static String getNetworkState(Context context) {
        // Only tells Wi-Fi ("1") apart from everything else ("2"), including having no connection
        // at all. Without ACCESS_NETWORK_STATE it skips the query and reports "1".
        if (Utility.isPermitted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                return "1"; //Wifi connected
            } else {
                return "2";
            }
        }
        return IS_WIFI_CONNECTED; // Default to WiFi
    }

    /**
     * Returns the current configuration orientation, or -1 without a context
     */
    public static int getOrientation(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().orientation;
        } else
            return -1;
    }

    public static Class getResourceClass(String className, Context context) {
        Class<?>[] innerClasses = null;
        try {
            // Loads the generated R class named after the application package, then searches its
            // nested classes by simple name, so "styleable" returns R.styleable. The result is
            // null when that R class is missing or no nested class matches.
            innerClasses = Class.forName(context.getPackageName() + ".R").getClasses();
            for (Class class1 : innerClasses) {
                if (className.equals(class1.getSimpleName())) {
                    return class1;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        int width = 0;
        // A null context returns 0 rather than throwing. Display.getSize exists from API 13
        // (HONEYCOMB_MR2), and older devices use Display.getWidth.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            } else {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                width = display.getWidth();    // For devices running android versions older than 3.2
            }
        }
        return width;
    }

    public static String getSimSerialNumber(Context context, String key) {
        String simSerialNumber = null;
        String encSimSerialNumber;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Handled like getIMSI: the serial number is passed through encrypt with the key. The
            // method returns null when the serial number is unavailable or reading it throws.
            simSerialNumber = telephonyManager.getSimSerialNumber();
            if (simSerialNumber != null) {
                encSimSerialNumber = encrypt(simSerialNumber, key);
                simSerialNumber = encSimSerialNumber;
            }
        } catch (Exception ex) {

        }
        return simSerialNumber;
    }

    public static String getString(InputStream is) throws IOException {
        // Lines are joined with their terminators removed, so "a\nb" becomes "ab". The default
        // charset decodes the bytes, and the stream is not closed here, so closing it is left to
        // the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder builder = new StringBuilder();
        String s = null;
        while ((s = reader.readLine()) != null) {
            builder.append(s);
        }
        return builder.toString();
    }

    public static int[] getStyleableArray(String myStyleable, Context context) {
        // An empty array is returned when R.styleable cannot be found or the field is not an
        // int[]. Any reflection failure, including an unknown field name from getDeclaredField,
        // returns the one-element array {0} instead.
        int[] result = new int[0];
        try {
            Class clStyleable = Utility.getResourceClass("styleable", context);
            if (clStyleable != null) {
                Field field = clStyleable.getDeclaredField(myStyleable);
                if (field != null) {
                    // Styleable fields are static, so the object argument to Field.get is ignored.
                    // The copy loop that follows leaves the R array itself untouched.
                    Object ids = field.get(clStyleable);
                    if (ids instanceof int[]) {
                        result = new int[Array.getLength(ids)];
                        for (int i = 0; i < Array.getLength(ids); i++) {
                            result[i] = Array.getInt(ids, i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = new int[]{0};
        }
        return result;
    }

    public static String getVendorId() {
        String companyName = Build.MANUFACTURER;
        return companyName;
    }

    public static int getWidth(Context context) {
        // Same version split and non-null context rule as getHeight, but reads the width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int mwidth;
        if (Build.VERSION.SDK_INT > HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            mwidth = size.x;
        } else {
            mwidth = display.getWidth();
        }
        return mwidth;
    }

    public static String getWifiMacAddress(Context context) {
        String mac = "";

        try {
            Log.i("vmax", "getWifiMacAddress : ");
            // From API 23 the address is read from the network interface named wlan0 (matched
            // without regard to case). Below that, WifiManager is asked only when
            // ACCESS_WIFI_STATE is granted, and otherwise the result stays empty.
            if (isMarshmallowandAbove()) {
                Log.i("vmax", "getWifiMacAddress marshmallow : ");
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    // A wlan0 interface without a hardware address gives an empty string. If no
                    // interface is named wlan0, the loop ends and mac stays empty.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X on a Byte prints the two hex digits of the unsigned byte, so bytes
                        // 0x0A and -1 give "0A:FF:" before the trailing colon is removed.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    return res1.toString();
                }
            } else {
                Log.i("vmax", "getWifiMacAddress below M : ");
                if (isPermitted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    mac = info.getMacAddress();
                }
            }
        } catch (Exception ex) {
            Log.i("vmax", "getWifiMacAddress  : " + ex);
        }

        return mac;
    }

    /**
     * Returns false when the intent could not be built or started, so the caller can fall back.
     */
    public static boolean handleDeepLinkAction(Context ctx, String deepLinkUrl, Uri CTAUrl) {
        try {
            // The link is split on ';' and attributes are recognised by prefix: package=, action=
            // and S.query=, the last URL-decoded as UTF-8. A '%' inside the package attribute ends
            // the name there. For "x;package=p.q;action=a.SEARCH;S.query=cats%20dogs" the result
            // is package p.q, action a.SEARCH and query "cats dogs".
            String[] attributeCol = deepLinkUrl.split(";");
            String packageName = "";
            String action = "";
            String query = "";
            for (int j = 0; j < attributeCol.length; j++) {
                if (attributeCol[j].startsWith("package")) {
                    if (attributeCol[j].indexOf("%") != -1)
                        packageName = attributeCol[j].substring(attributeCol[j].indexOf("package=") + 8, attributeCol[j].indexOf("%"));
                    else
                        packageName = attributeCol[j].substring(attributeCol[j].indexOf("package=") + 8, attributeCol[j].length());
                } else if (attributeCol[j].startsWith("action")) {
                    action = attributeCol[j].substring(attributeCol[j].indexOf("action=") + 7, attributeCol[j].length());
                } else if (attributeCol[j].startsWith("S.query")) {
                    try {
                        query = URLDecoder.decode(attributeCol[j].substring(attributeCol[j].indexOf("S.query=") + 8, attributeCol[j].length()), "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i("vmax", "packageName: " + packageName);
            Log.i("vmax", "action: " + action);
            Log.i("vmax", "query: " + query);

            Intent i = new Intent(action);
            if (action.indexOf("search") != -1) {
                i.setPackage(packageName);
                i.putExtra("query", query);
            } else {
                String urlToOpen = deepLinkUrl.substring(deepLinkUrl.indexOf("//") + 1);
                String fallback = CTAUrl.getScheme() + "/" + urlToOpen;
                i.setData(Uri.parse("android-app://" + packageName + "/" + fallback));
            }
            // setFlags replaces every flag on the intent, so FLAG_ACTIVITY_SINGLE_TOP is the only
            // one set.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ctx.startActivity(i);
            return true;
        } catch (Exception ex) {
            // Returns false on any exception: a null link, a null CTA URI on the non-search path,
            // or no activity that can handle the intent.
            return false;
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isHoneyCombAndAbove() {
        boolean version;
        if (Build.VERSION.SDK_INT >= HONEYCOMB) {
            version = true;
        } else {
            version = false;
        }
        return version;
    }

    public static boolean isHonycombBellow() {
        boolean version;
        // True only strictly below API 11, the exact complement of isHoneyCombAndAbove.
        version = Build.VERSION.SDK_INT < HONEYCOMB;
        return version;
    }

    public static boolean isICSandAbove() {
        boolean version;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            version = true;
        } else {
            version = false;
        }
        return version;
    }

    public static boolean isInternetOn(Context context) {
        boolean flag = false;
        // The context must be non-null, because it is used before the null test. True while the
        // active network is connected or still connecting. False without the permission or an
        // active network.
        if ((context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) && context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null)
                    flag = networkInfo.isConnectedOrConnecting();
            }
        }
        return flag;
    }

    public static boolean isJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr1AndAbove() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitkatandAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKitkatandBelow() {
        // Includes KITKAT itself, so on KITKAT both isKitkatandAbove and isKitkatandBelow return
        // true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMarshmallowandAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermitted(Context context, String permission) {
        // Inside the app's own process this checks the app's own grant; while handling an IPC call
        // it checks the calling process instead.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isValidEmail(String target) {
        // Null and empty strings are rejected before matching, and matches() requires the whole
        // string to fit the platform email pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String loadJavaScriptFiles(Context context, String filename, Class cls) {
        InputStream in_s = null;
        String str = "";
        try {
            // Only top-level asset names are listed, so a filename with a subdirectory never
            // matches and goes to the classpath lookup in the SDK's js resource folder instead.
            if (Arrays.asList(context.getResources().getAssets().list("")).contains(filename)) {
                in_s = context.getResources().getAssets().open(filename);
            } else {
                in_s = cls.getResourceAsStream("/com/dorvero/android/ads/js/" + filename);
            }

            if (in_s != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read = -1;
                while ((read = in_s.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
                byte[] bytes = baos.toByteArray();
                // The bytes are decoded with the platform default charset. An empty string is
                // returned when the file is found in neither place or reading fails.
                str = new String(bytes);
                in_s.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("vmax", "Inside loadOrmmaJavaScriptFiles:: " + e);
        }
        return str;
    }

    public static void longInfo(String str) {
        // Logs in pieces of 4000 characters and recurses on the rest, so a 9000-character string
        // gives entries of 4000, 4000 and 1000. A null string throws.
        if (str.length() > 4000) {
            Log.i("vmax", str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.i("vmax", str);
    }

    public static void savePicture(Bitmap bitmap, String fileName, Context context) {
        String storageDir = Environment.getExternalStorageDirectory().toString();
        File file = new File(storageDir, fileName);
        try {
            // A name that resolves outside the external storage root, such as "../x.jpg", is
            // rejected here. That IOException, like any write or MediaStore failure, is only
            // printed and never reaches the caller.
            if (!isInsideDirectory(new File(storageDir), file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Save Image on external Directory
            FileOutputStream fileOS = new FileOutputStream(file);
            try {
                // JPEG at quality 85. The finally block closes the stream even when compress or
                // flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOS);
                fileOS.flush();
            } finally {
                fileOS.close();
            }
            // Copies the saved file into the MediaStore image collection and uses the file name as
            // both title and description.
            MediaStore.Images.Media
                    .insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(),
                            file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDirectory(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the separator keeps "/a/bc/x" from counting as inside "/a/b". The base directory
        // itself does not count as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public static void setOrientation(Context activity, boolean lockPortrait) {
        // The context must be an Activity or the cast throws. false lets the sensor pick the
        // orientation, and true locks the screen to portrait.
        if (!lockPortrait) {
            ((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            ((Activity) activity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private static String shuffle(String str, String str2) {
        String strSF = null;
        try {
            String finalKeyStringCode = "";
            String finKey = str2.toUpperCase();

            // Each character of the uppercased key adds its digit value if it is a digit, or else
            // its character code in decimal; "ab1" becomes "AB1" and then "65" + "66" + "1" =
            // "65661". Since encrypt passes only non-empty keys, the code string is never empty
            // there.
            for (int i = 0; i < finKey.length(); i++) {
                String keyStringCode = "" + finKey.charAt(i);

                try {
                    finalKeyStringCode = finalKeyStringCode + Integer.parseInt(keyStringCode);
                } catch (NumberFormatException nfe) {
                    finalKeyStringCode = finalKeyStringCode + (int) finKey.charAt(i);
                }
            }

            finalKeyStringCode = finalKeyStringCode.trim();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < finalKeyStringCode.length(); i++) {
                sb.append((finalKeyStringCode.charAt(i)));
            }

            // Sums the digits again and again until one digit is left: 65661 gives 24, which gives
            // 6. The seed is therefore always between 0 and 9.
            while (sb.length() > 1) {
                int i = 0;
                int n = 0;

                while (i < sb.length()) {
                    StringBuffer temp = new StringBuffer().append(sb.charAt(i));
                    int a = Integer.parseInt(new String(temp));
                    n = n + a;
                    i++;
                }

                sb = new StringBuffer("" + n);
            }

            int seed = Integer.parseInt(new String(sb));
            // Stores the seed for a later decrypt call; the key itself is not stored.
            decrypt_seed = seed;
            StringBuffer strSFBuffered = new StringBuffer();
            // Each digit of the input is replaced by its ALL_CHARS index plus the seed, wrapped
            // modulo 10. With seed 6, index 3 gives 9. Characters that are not digits are dropped,
            // so the output can be shorter than the input.
            for (int i = 0; i < str.length(); i++) {
                for (int j = 0; j < ALL_CHARS.length; j++) {
                    if (str.charAt(i) == ALL_CHARS[j]) {
                        if (j + seed < ALL_CHARS.length) {
                            strSFBuffered.append(j + seed);
                        } else {
                            // Reached when j + seed is at least 10, where the absolute value gives
                            // j + seed - 10, so index 7 with seed 6 gives 3.
                            strSFBuffered.append(Math.abs(ALL_CHARS.length - (j + seed)));
                        }
                        break;
                    }
                }
            }
            strSF = new String(strSFBuffered);
        } catch (Exception e) {
        }
        return strSF;
    }

    public static String stringForTime(int timeMs, StringBuilder stringBuilder, Formatter formatter) {
        // Truncates to whole seconds. Hours appear only when non-zero, so 3,725,000 ms gives
        // "1:02:05" and 65,000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter must be writing into this builder. Formatter.toString returns its whole
        // destination, so without this reset each result would follow the previous one.
        stringBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static List toList(JSONArray array) throws JSONException {
        // Shallow copy in index order: nested JSONArray and JSONObject elements, and
        // JSONObject.NULL, are kept as they are.
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    public static Map toMap(JSONObject object) throws JSONException {
        // Nested objects become Maps and nested arrays become Lists. Objects inside those arrays
        // stay JSONObject, because toList does not recurse. Key order follows the HashMap, not the
        // JSON text.
        Map map = new HashMap();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

}
