/*
 * Plays a native video inside its own frame and sends its beacons through the AdSession cached for
 * the ad spot. Playback needs both a prepared player and a window. onPrepared and
 * onAttachedToWindow each start play when the other has happened and the app has not paused it,
 * while detaching pauses the video and stops the quartile tracker. The listener hears only the
 * first prepare or error, and later errors send the session's error beacons instead.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.vast.session.AdCacheManager;
import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.vast.VmaxNativeVastView;
import com.dorvero.android.ads.vast.VmaxVastTimeTracker;

/**
 * A native ad's video ("mediaView"): prepares the video at once and tells the listener whether
 * it can play; plays while on screen, with the ad spot's VAST session's beacons and quartiles.
 */
public class VmaxNativeMediaView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final VmaxNativeVastView videoView;
    private final VmaxAdView adView;
    private final String adSpotId;
    private NativeViewListener listener;
    /**
     * Runs on the video view and session; it is cancelled and cleared on detach and completion, so
     * the next play starts a fresh one.
     */
    private VmaxVastTimeTracker tracker;
    private boolean prepared;
    private boolean started;
    /**
     * Set by handlePauseVideo; it keeps prepare and attach from starting playback until
     * handleResumeVideo.
     */
    private boolean paused;

    public VmaxNativeMediaView(Context context, String videoUrl, VmaxAdView adView, String adSpotId,
                               NativeViewListener listener) {
        super(context);
        this.adView = adView;
        this.adSpotId = adSpotId;
        this.listener = listener;
        videoView = new VmaxNativeVastView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // Setting the URI here starts preparing at once, before the view is attached.
        videoView.setVideoURI(Uri.parse(videoUrl.trim()));
    }

    private AdSession session() {
        // Looked up on every call, so a session added to AdCacheManager after construction is
        // used; with no map or entry, beacons are skipped.
        return AdCacheManager.getCache().getVastAds() == null ? null
                : AdCacheManager.getCache().getVastAds().get(adSpotId);
    }

    private void track(String event) {
        AdSession session = session();
        if (session != null) {
            new BeaconSender().sendBeacons(session.getTrackingUrls(event));
            // Impression URLs go out with start, which play sends once per view.
            if (event.equals("start")) {
                new BeaconSender().sendBeacons(session.getImpressionUrls());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onAttachSuccess(this);
            // Cleared so the app is told only once, even if the player prepares again.
            listener = null;
        }
        if (isAttachedToWindow() && !paused) {
            play();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onAttachFailed("Error in video: " + what);
            listener = null;
        } else {
            AdSession session = session();
            if (session != null) {
                new BeaconSender().sendBeacons(session.getErrorUrls());
            }
        }
        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        track("complete");
        // Stopped right after complete, so no quartile beacon follows it.
        stopTracker();
        AdSession session = session();
        if (session != null) {
            session.setVideoCompleted(true);
        }
        adView.vmax_onVideoView(true, videoView.getCurrentPosition(), videoView.getDuration());
    }

    private void play() {
        videoView.start();
        // A replay or a resume reaches here again, but start is sent only once.
        if (!started) {
            started = true;
            track("start");
        }
        // A restarted tracker does not resend quartiles, since AdSession hands each quartile out
        // once.
        if (tracker == null) {
            tracker = new VmaxVastTimeTracker();
            tracker.execute(videoView, session());
        }
    }

    private void stopTracker() {
        if (tracker != null) {
            tracker.cancel(true);
            tracker = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (prepared && !paused) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No pause beacon is sent and paused stays false, so attaching again resumes playback.
        videoView.pause();
        stopTracker();
        super.onDetachedFromWindow();
    }

    public void handlePauseVideo() {
        // Set even when nothing is playing yet, so the video will not start on prepare or attach.
        paused = true;
        if (videoView.isPlaying()) {
            videoView.pause();
            track("pause");
        }
    }

    public void handleResumeVideo() {
        paused = false;
        // The resume beacon follows play and any first start beacon. When the player is unprepared
        // or detached nothing happens here, and the later prepare or attach plays without a resume
        // beacon.
        if (prepared && isAttachedToWindow() && !videoView.isPlaying()) {
            play();
            track("resume");
        }
    }
}
