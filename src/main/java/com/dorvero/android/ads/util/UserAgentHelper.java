/*
 * Reads the default WebView user agent once, keeps it in a static field and supplies it as a
 * User-Agent header map for requests.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class UserAgentHelper {
    private static final String TAG = UserAgentHelper.class.getSimpleName();
    private static String userAgent = null;

    /**
     * The first call creates a temporary WebView only to read its user agent string and then
     * destroys it; later calls return the stored value.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            WebView webView = new WebView(context);
            WebSettings settings = webView.getSettings();
            userAgent = settings.getUserAgentString();
            webView.destroy();
        }
        return userAgent;
    }

    /**
     * Returns an empty map when context is null or the user agent lookup throws.
     */
    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        if (context != null) {
            try {
                headers.put("User-Agent", getUserAgent(context));
            } catch (Exception ignore) {
            }
        }
        return headers;
    }


}
