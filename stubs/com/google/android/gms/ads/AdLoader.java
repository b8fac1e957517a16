/*
 * Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms.ads). Its ad unit id is taken
 * as the address of the ad: a GET there, with the request's keywords and test devices as query
 * parameters "keyword" and "testDevice", answers a JSON object, {"format": "content" or
 * "appInstall", "headline", "body", "callToAction", "icon" (image URL), "images" (URLs),
 * "price", "store", "starRating", "advertiser"}; any other answer fails the load with
 * ERROR_CODE_NO_FILL (3). Results come on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** make runs on the worker thread, deliver on the main thread. */
    interface Delivery {
        Object make(JSONObject ad) throws Exception;

        void deliver(Object ad);
    }

    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        fetch(builder.adUnitId, request, builder.adListener, new Delivery() {
            @Override
            public Object make(JSONObject ad) throws Exception {
                return "content".equals(ad.optString("format")) ? new NativeContentAd(ad) : new NativeAppInstallAd(ad);
            }

            @Override
            public void deliver(Object ad) {
                if (ad instanceof NativeContentAd && builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (ad instanceof NativeAppInstallAd && builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else {
                    builder.adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static void fetch(String adUnitId, AdRequest request, final AdListener listener, final Delivery delivery) {
        Uri.Builder uri = Uri.parse(adUnitId).buildUpon();
        for (String keyword : request.keywords) {
            uri.appendQueryParameter("keyword", keyword);
        }
        for (String device : request.testDevices) {
            uri.appendQueryParameter("testDevice", device);
        }
        final String address = uri.build().toString();
        new Thread() {
            @Override
            public void run() {
                Object ad = null;
                try {
                    ad = delivery.make(new JSONObject(new String(read(address), "UTF-8")));
                } catch (Exception e) {
                    ad = null;
                }
                final Object result = ad;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                        } else {
                            delivery.deliver(result);
                        }
                    }
                });
            }
        }.start();
    }

    /** The body of a GET of address; called on a worker thread. */
    public static byte[] read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener = new AdListener();

        /**
         * The context is ignored in this stub, whereas Google Mobile Ads uses it to load the ad.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped in this stub, unlike Google Mobile Ads, which applies them to
         * the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
