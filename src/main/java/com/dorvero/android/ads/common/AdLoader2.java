/*
 * Starts ad requests through a BeaconSender. Success goes to an AdResponseListener and errors go
 * to a listener that reports to the VmaxAdView. The public fields are written by the response
 * listeners and describe the last response handled. cancelRequest and loadRecommendedAd act only
 * on the sender that loadAd creates, so loadAd must run first. Static helpers URL-encode a
 * parameter map, check whether any installed activity accepts a browser, SMS, dial or URI intent,
 * and classify the X-VSERV-MARKUP header.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.network.NetworkCallbacks;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The class instantiated to fetch the Ads from the Server.
 */
public class AdLoader2 {
	

	

    /**
     * Set true by the response listeners when the response carried the X-VSERV-MEDIATION header,
     * false for direct HTML, VAST, native and recommended ads.
     */
    public boolean mediation;
    /**
     * True for native markup, whether mediated or not, and for recommended ads; false for HTML and
     * VAST.
     */
    public boolean nativeAd;
    
    /**
     * These three fields are filled only by the mediation branches of AdResponseListener: the
     * trimmed body, the headers and the caller's callback.
     */
    public String responseBody = null;
    public AdContainer.ResultCallback listener = null;
    public Map<String, String> responseHeaders = null;

    /**
     * Created anew by each loadAd call; while it is null, cancelRequest and loadRecommendedAd do
     * nothing.
     */
    private BeaconSender adRequest;

    /**
     * Holds whatever container the last response produced: an AdSelector, an HtmlAdContent or the
     * AdSession cached in AdCacheManager.
     */
    public AdContainer adContent;
    /**
     * AdResponseListener uses this as the key under which a VAST session is cached.
     */
    public String adspotId;


    /**
     * Set by loadAd; the error listener and the response listeners report failures to it.
     */
    VmaxAdView adView;

    
    
    /**
     * Cancels any outstanding request initiated by the loader.
     */
    public final void cancelRequest() {
        // Any exception from cancel is swallowed, so cancelling is best-effort.
        try {
            if (this.adRequest != null) {
                adRequest.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces any previous sender, so a later cancelRequest reaches only this request. avmedia
     * must be non-null because its frame-ad flag is read before the request is sent.
     */
    public final void loadAd(final String adspotId, final Context context,
            final int requestType, VmaxAdView avmedia, final String keywords,
            final User optionalTarget,
            final Map<String, String> excludeParams, final int adSize,
            final boolean anonymousId, final String bcookie,
            final String macid, final String sdkVersion, final String deviceId, final String bundleId,
            final AdContainer.ResultCallback listener, final int sub_siteidtime, final String url, final Map<String, String> reqHeaders, final String customparam) {
        this.adView = avmedia;
        this.adRequest = new BeaconSender();

        this.adspotId = adspotId;
        // The frame flag, custom parameter and request headers are set on the sender before
        // requestAd, so they are in place when the request is built.
        this.adRequest.setFrameAd(adView.isFrameAd());
        this.adRequest.setCustomParam(customparam);
        this.adRequest.setRequestHeaders(reqHeaders);
        // The success listener is bound to this loader, the view and the caller's callback; each
        // call also builds a fresh error listener.
        this.adRequest.requestAd(context, requestType,
                new AdResponseListener(this,avmedia , listener),
                createErrorListener(), adspotId, keywords, optionalTarget,
                excludeParams, adSize, anonymousId, bcookie, macid,
                sdkVersion, deviceId, bundleId, sub_siteidtime, url);

    }

    /**
     * Encode params with given encoding format.
     * 
     * @param params
     *            params; entries with empty values are skipped
     * @param paramsEncoding
     *            Encoding format : UTF-8
     * @return Encoded Data String
     */
    public static String encodeParams(final Map<String, String> params,
            final String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        // Returned unchanged if encoding throws, for example for an unsupported encoding name.
        String ret = "Encoding not supported.";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null or empty value are dropped. Example: {a:"1", b:"", c:"x y"}
                // with UTF-8 gives "a=1&c=x+y".
                if (!TextUtils.isEmpty(entry.getValue())) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(),
                            paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            paramsEncoding));
                    encodedParams.append('&');
                }
            }
            // Remove last &
            if (encodedParams.length() > 0)
                encodedParams.deleteCharAt(encodedParams.length() - 1);
            ret = encodedParams.toString();
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * The returned listener reads adView when an error arrives, not when the listener is created.
     */
    private NetworkCallbacks.ErrorListener createErrorListener() {
        return new NetworkCallbacks.ErrorListener() {
            @Override
            public final void onError(Object result) {
                // Null error text becomes an empty string so the toString calls below cannot
                // throw.
                if (result != null)
                    Log.d("vmax", "HTTP onErrorResponse = " + result);
                else
                    result = "";
                // Non-empty error text is reported at once. Empty (or null) text is reported at once
                // too, unless offline display is on, in which case the mandatory view is shown first.
                if (!TextUtils.isEmpty(result.toString())) {
                    adView.didFailedToLoadAd(result.toString());
                    return;
                } else {
                    if (!adView.getDisplayOffline()) {
                        adView.didFailedToLoadAd(result.toString());
                        return;
                    } else {
                        adView.showViewMandatory();
                    }
                }
                adView.didFailedToLoadAd(result.toString());

            }
        };
    }

   

    /**
     * Probes with a fixed http URL, so the result shows whether any browser is installed, not
     * whether a given link can open.
     */
    public static boolean canOpenBrowser(Context ctx) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://google.com"));
        return canHandleIntent(ctx, browserIntent);
    }

    /**
     * True only when at least one activity resolves ACTION_VIEW for this URI.
     */
    public static boolean canOpenUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return canHandleIntent(context, intent);
    }

    /**
     * The bare "sms:" URI tests for any SMS handler, independent of a number.
     */
    public static boolean canSendSms(Context ctx) {
        Intent sendMessageIntent = new Intent(Intent.ACTION_VIEW);
        sendMessageIntent.setData(Uri.parse("sms:"));
        return canHandleIntent(ctx, sendMessageIntent);
    }

    /**
     * Uses ACTION_DIAL, which opens the dialer without placing a call.
     */
    public static boolean canDial(Context ctx) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:"));
        return canHandleIntent(ctx, dialIntent);
    }

    /**
     * Queries the PackageManager with flags 0. Any exception gives false. The log prints isEmpty,
     * so "true" there means that no activity was found.
     */
    public static boolean canHandleIntent(Context ctx, Intent intent) {
        boolean canHandle = false;
        try {
            List<ResolveInfo> activities = ctx.getPackageManager()
                    .queryIntentActivities(intent, 0);
            Log.i("vmax", "Supported Activities available : "
                    + activities.isEmpty());
            canHandle = !activities.isEmpty();
        } catch (Exception e) {
            Log.i("vmax", "No Application can handle this intent");
        }

        return canHandle;
    }

    /**
     * True only for the exact, case-sensitive values "html" or "xhtml"; a missing or empty header
     * gives false. headers must not be null.
     */
    public static boolean isHtmlMarkup(final Map<String, String> headers) {
        return (headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP")) && (headers.get(
                "X-VSERV-MARKUP").equals("html") || headers.get(
                "X-VSERV-MARKUP").equals("xhtml")));
    }

    /**
     * True only for the exact value "vast"; a missing or empty header gives false.
     */
    public static boolean isVastMarkup(final Map<String, String> headers) {
        return (headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP")) && headers
                .get("X-VSERV-MARKUP").equals("vast"));
    }

    // this method to call server to get ad for recommended native ad.
    public final void loadRecommendedAd(String jid,
            AdContainer.ResultCallback resultCallback, VmaxAdView adView) {
        // Reuses the sender from the last loadAd. The response is handled by
        // RecommendResponseListener and errors go to a new error listener.
        if (adRequest != null) {
            adRequest.requestRecommendedAd(jid, new RecommendResponseListener(this,
                    resultCallback, adView), this.createErrorListener());
        }
    }
}
