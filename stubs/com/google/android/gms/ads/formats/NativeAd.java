/*
 * Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.formats): the base of the
 * native formats, read from the JSON answer the stand-in AdLoader gets; images are fetched and
 * decoded when the ad is made, on the loader's worker thread.
 */
package com.google.android.gms.ads.formats;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    final JSONObject ad;
    private final List<Image> images;

    NativeAd(JSONObject ad) throws Exception {
        this.ad = ad;
        images = images(ad);
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Headline, body and call to action are read on the base here; in the library, each format
     * declares its own getters.
     */
    public CharSequence getHeadline() {
        return text("headline");
    }

    public CharSequence getBody() {
        return text("body");
    }

    public CharSequence getCallToAction() {
        return text("callToAction");
    }

    /**
     * This Image has no getScale, unlike the library's.
     */
    public abstract static class Image {
        public abstract Uri getUri();

        public abstract Drawable getDrawable();
    }

    static Image image(final String url) throws Exception {
        if (url == null || url.isEmpty()) {
            return null;
        }
        byte[] data = AdLoader.read(url);
        final Drawable drawable = new BitmapDrawable(null, BitmapFactory.decodeByteArray(data, 0, data.length));
        return new Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(url);
            }

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    static List<Image> images(JSONObject ad) throws Exception {
        List<Image> images = new ArrayList<Image>();
        JSONArray urls = ad.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(image(urls.getString(i)));
        }
        return images;
    }

    CharSequence text(String key) {
        return ad.has(key) ? ad.optString(key) : null;
    }
}
