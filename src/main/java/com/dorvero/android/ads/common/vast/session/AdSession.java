/*
 * Builds an AdObject for one ad and then serves as the player's link back to the ad view. loadAd
 * resolves markup, a VAST URL or a bare media URL on a new thread, then publishes the result on
 * the main thread as both adObject and the container payload. The getters hand out that object's
 * URLs, and the event methods forward to the ad view. Both tolerate a missing ad or view, so they
 * go quiet after release.
 */
package com.dorvero.android.ads.common.vast.session;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdContainer;
import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.network.RequestManager;
import com.dorvero.android.ads.reward.RewardVideo;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One VAST ad of an ad spot: parses the markup, hands its URLs to the player and reports the
 * player's events to the ad view. After release() it forgets the ad and the view.
 */
public class AdSession extends AdContainer {
    /**
     * The most wrapper documents resolve follows; a chain that needs a sixth gives no ad.
     */
    static final int MAX_WRAPPERS = 5;

    private AdObject adObject;
    private VmaxAdView adView;
    private Activity activity;
    private boolean videoCompleted;
    /**
     * Quartile names already handed out, so each quartile's URLs go out once per session.
     */
    private final Set<String> quartilesSent = new HashSet<String>();

    /**
     * Parses the VAST markup, or the document or media file at a URL, following wrappers, on a
     * worker thread; then hands the AdObject, or null when there is no ad, to the callback on the
     * main thread.
     */
    public void loadAd(final String markupOrUrl, Map<String, String> headers, final AdContainer.ResultCallback cb,
                       VmaxAdView view) {
        // The view, listener and headers are set on the calling thread before the worker starts.
        adView = view;
        listener = cb;
        setHeaders(headers);
        new Thread() {
            @Override
            public void run() {
                AdObject ad = null;
                try {
                    // Any failure, such as a bad URL or unparsable XML, leaves ad null and still
                    // reaches the callback.
                    ad = resolve(markupOrUrl);
                } catch (Exception e) {
                    Log.i("vmax", "VAST parsing failed: " + e);
                }
                final AdObject result = ad;
                // Posting to the main looper runs the callback on the main thread whichever thread
                // called loadAd.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adObject = result;
                        setPayload(result);
                        if (cb != null) {
                            cb.onResult(result);
                        }
                    }
                });
            }
        }.start();
    }

    static AdObject resolve(String markupOrUrl) throws Exception {
        String text = markupOrUrl.trim();
        // Text not starting with < is taken as a URL. A path ending in .mp4, .3gp or .webm, in any
        // case, becomes a one-file ad without a fetch, and anything else is fetched and parsed;
        // new URL throws on text that is no URL.
        if (!text.startsWith("<")) {
            String path = new URL(text).getPath().toLowerCase();
            if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".webm")) {
                return AdObject.forMedia(text);
            }
            text = RequestManager.get(text, null, 10000, null);
        }
        AdObject ad = AdObject.parse(text);
        // Each pass fetches the current wrapperUrl and merges it in, and merge copies the next
        // wrapperUrl, so the loop ends once an InLine document is merged. Any document that parses
        // to no ad makes the whole result null, trackers gathered so far included.
        for (int depth = 0; ad != null && ad.getWrapperUrl() != null; depth++) {
            AdObject next = depth < MAX_WRAPPERS ? AdObject.parse(RequestManager.get(ad.getWrapperUrl(), null, 10000, null)) : null;
            if (next == null) {
                return null;
            }
            ad.merge(next);
        }
        return ad;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getPlayerActivity() {
        return activity;
    }

    public RewardVideo getRewardVideo() {
        return adView == null ? null : adView.getRewardedVideo();
    }

    public AdObject getAdObject() {
        return adObject;
    }

    public List<String> getTrackingUrls(String event) {
        // The player starts a fresh quartile tracker each time it is prepared again after a pause;
        // each quartile is still sent once.
        boolean quartile = event.endsWith("Quartile") || event.equals("midpoint");
        // Names ending in Quartile and midpoint are deduplicated; start, complete and the rest
        // repeat on every call, and nothing is recorded while adObject is null.
        if (adObject == null || (quartile && !quartilesSent.add(event))) {
            return new ArrayList<String>();
        }
        // The AdObject's stored list, not a copy.
        return adObject.getEvent(event);
    }

    public List<String> getImpressionUrls() {
        return adObject == null ? new ArrayList<String>() : adObject.getImpressions();
    }

    public List<String> getErrorUrls() {
        return adObject == null ? new ArrayList<String>() : adObject.getErrors();
    }

    public List<String> getClickTrackingUrls() {
        return adObject == null ? new ArrayList<String>() : adObject.getClickTracking();
    }

    public String getClickThroughUrl() {
        return adObject == null ? null : adObject.getClickThrough();
    }

    public void onAdError() {
        if (adView != null) {
            adView.didFailedToLoadAd("Error in Video");
        }
    }

    /** Tells the view the ad is gone; the view pays a reward from this session's completed flag. */
    public void onAdClose() {
        if (adView != null) {
            adView.willDismissAd();
        }
    }

    public void onUserClose() {
    }

    public void onAdClicked() {
        if (adView != null) {
            adView.didInteractWithAd();
        }
    }

    public void onAdLeftApplication() {
        if (adView != null) {
            adView.willLeaveApp();
        }
    }

    public void notifyVideoEnd(boolean completed, int position, int duration) {
        if (adView != null) {
            adView.vmax_onVideoView(completed, position, duration);
        }
    }

    public void setVideoCompleted(boolean completed) {
        // VmaxNativeMediaView sets it when the video completes.
        videoCompleted = completed;
    }

    public boolean isVideoCompleted() {
        return videoCompleted;
    }

    public void release() {
        // Afterwards the getters give empty lists or null and the event methods do nothing;
        // quartilesSent and videoCompleted are kept.
        adObject = null;
        adView = null;
        activity = null;
    }
}
