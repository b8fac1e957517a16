/*
 * Plays a full-screen video ad and, when asked, draws a scaled frame image around it. It reports
 * playback, click and close events through the shared AdSession, which it looks up in
 * AdCacheManager by ad spot id. onCreate reads options from the intent extras and binds views.
 * onResume then either starts playback through playVideo or, after a pause, shows a resume or
 * replay button. onPrepared starts the close countdown, the start beacon and the progress tracker,
 * while onCompletion, onError and onBackPressed end or unlock the session. The extras Bundle also
 * holds the pause state, and uiHandler refreshes the progress bar once per second.
 */
package com.dorvero.android.ads.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdLoader2;
import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.common.vast.session.AdCacheManager;
import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * The activity registers itself as the video view's prepare, completion and error listener, as the
 * click listener of the replay and close buttons, and as the touch listener of the video, so one
 * instance handles every callback.
 */
public class VastBillBoardFrameActivity extends Activity implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnClickListener, OnTouchListener {

    /**
     * timeBuilder and timeFormatter are created once in onCreate and reused by uiHandler on every
     * refresh of the remaining-time text.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    /**
     * This is the intent's own Bundle. onPause writes video_paused_position, do_video_paused and
     * video_play_completed into it, and onResume, playVideo and onClick read them back, so it
     * carries the pause state for this instance.
     */
    private Bundle extras;
    AdSession adSession;
    ImageView closeButton;
    VastVideoViewFrame videoView;
    private ProgressBar loadingProgress;
    private ImageView replayButton;
    /**
     * skipTimer is created in onPrepared. onPause and onCompletion cancel it.
     */
    private CountDownTimer skipTimer;
    TextView timeText, skipText;
    ImageView soundButton, frameImage;
    ProgressBar progressBar;
    /**
     * Playback progress in thousandths of the duration, from 0 to 1000. For example, 15000 ms into
     * a 30000 ms video gives 500.
     */
    long progressRatio = 0;
    int currentPosition = 0;
    private String adSpotId;
    FrameLayout skipLayout;
    private FrameLayout progressLayout;
    /**
     * Seconds before the close button appears. It comes from the close_delay extra and defaults to
     * 0. Each countdown tick lowers it by one, and completion sets it to 0. A negative value keeps
     * the close button hidden and locked until completion or error.
     */
    int closeDelay;
    RewardVideo rewardVideo = null;
    String rewardHeader = null;
    boolean muted = false;
    /**
     * playCompleted is set by onCompletion and cleared by a replay or by the next prepare.
     * backPressed is set just before the activity closes through back, so the onPause that follows
     * skips the pause beacon.
     */
    private boolean playCompleted, backPressed = false;
    /**
     * No shown code clears adCompleted once onCompletion sets it. It is passed to
     * adSession.setVideoCompleted and stops the reward-interrupt popup in onBackPressed.
     */
    boolean adCompleted = false;
    /**
     * While this is true, onBackPressed ignores back. onPrepared sets it, and the countdown's
     * onFinish, onCompletion and onError clear it.
     */
    boolean closeLocked = false;
    /**
     * This stops a second start beacon. It is set after the first start beacon or a resume beacon,
     * so a later prepare does not fire start again.
     */
    private boolean resumedFromPause = false;
    /**
     * onPause and cleanup cancel the tracker, and onPrepared cancels any previous one before it
     * creates a new tracker.
     */
    private VastVideoFrameTimeTracker progressTask;
    private boolean useFrame = false;
    /**
     * The replay path sets this, and no shown code clears it. Once set, onCompletion no longer
     * fires the complete beacon or notifyVideoEnd.
     */
    private boolean replaying = false;
    // requested screen orientation
    private int screenOrientation = 0;
    /**
     * Padding on each side of the video inside the frame: 35 dp when screenWidth is 480 px or
     * less, otherwise 50 dp.
     */
    private int framePaddingDp = 0;
    // sizes
    private int videoWidth = 0;
    /**
     * videoWidth and videoHeight are recorded in onPrepared only when useFrame is set. While
     * either is 0, the replay click skips the frame re-layout.
     */
    private int videoHeight = 0;
    /**
     * onCreate swaps in heightPixels when the device is in landscape (unless portrait is
     * requested) or when landscape is requested. The frame sizing and the choice of close drawable
     * use this value.
     */
    int screenWidth = 0;
    private DisplayMetrics displayMetrics = null;
    /**
     * frameWidth and frameHeight first hold the frame bitmap's pixel size, then the scaled
     * bitmap's size, which becomes the frame view's layout size.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Set by the first onPrepared. After that, playVideo hides the loading spinner at once instead
     * of waiting for a prepare.
     */
    private boolean prepared = false;
    /**
     * Every onResume sets this. A later, non-first onPrepared that sees it still true keeps the
     * controls hidden and returns early, so the user has to tap the replay or resume button.
     * onClick clears it.
     */
    private boolean restoreControls = false;

    // MediaPlayer related things ---------------------------
    // true until the first onPrepared callback
    private boolean firstPrepare = true;
    /**
     * Captured in onPrepared. finish and onBackPressed read position and duration from it for
     * notifyVideoEnd. Before the first prepare it is null, so those paths report nothing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * These all default to true and may be overridden by extras. landFrame wins over portFrame
     * when the frame image is chosen. closeFrame and closeSmallFrame choose the close drawable for
     * wide and narrow screens.
     */
    boolean portFrame = true, landFrame = true, closeFrame = true, closeSmallFrame = true;

    // live cycle ---------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onCreate only reads options, sizes, views and listeners. Playback itself begins later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the ad show over, and dismiss, the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Utility.isKitkatandAbove()) {
            // On KitKat and above, the status and navigation bars are hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        extras = getIntent().getExtras();
        adSpotId = extras.getString("adSpotId");
        // The session must already be cached under adSpotId. Every later step calls methods on
        // adSession without a null check.
        adSession = AdCacheManager.getCache().getVastAds().get(adSpotId);
        // These defaults hold when no extras are present. A screenOrientation of -1 means no
        // orientation was requested.
        closeDelay = 0;
        screenOrientation = -1;
        if (extras != null) {
            if (extras.containsKey("video_reward_amount")) {
                extras.getLong("video_reward_amount");
            }
            if (extras.containsKey("video_reward_header")) {
                rewardHeader = extras.getString("video_reward_header");
            }
            // getInt returns 0 when close_delay is absent, so the close button then appears as
            // soon as the countdown starts.
            closeDelay = extras.getInt("close_delay");
            screenOrientation = extras.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            extras.getInt("previous_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The orientation is locked only when the extra names one other than unspecified.
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                this.setRequestedOrientation(screenOrientation);
            }
            if (extras.containsKey("video_frame")) {
                useFrame = extras.getBoolean("video_frame");
            }
            if (extras.containsKey("video_port_frame")) {
                portFrame = extras.getBoolean("video_port_frame");
            }
            if (extras.containsKey("video_land_frame")) {
                landFrame = extras.getBoolean("video_land_frame");
            }
            if (extras.containsKey("video_close_frame")) {
                closeFrame = extras.getBoolean("video_close_frame");
            }
            if (extras.containsKey("video_close_small_frame")) {
                closeSmallFrame = extras.getBoolean("video_close_small_frame");
            }
        }

        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Example: on a 1080x1920 portrait device with landscape requested, the second branch runs
        // and screenWidth becomes 1920.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
        }
        // The framed layout supplies every view looked up by id below, with or without a frame.
        setContentView(getResources().getIdentifier("vmax_vast_bilboard_layout_frame", "layout", getPackageName()));

        // Registers this activity with the session before any playback callback can arrive.
        adSession.setActivity(this);
        if (adSession.getRewardVideo() != null) {
            rewardVideo = adSession.getRewardVideo();
        }

        videoView = (VastVideoViewFrame) findViewById(getResources().getIdentifier("vv_vast_video", "id", getPackageName()));
        replayButton = (ImageView) findViewById(getResources().getIdentifier("iv_replay_video", "id", getPackageName()));
        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("mediacontroller_progress", "id", getPackageName()));
        timeText = (TextView) findViewById(getResources().getIdentifier("progressCount", "id", getPackageName()));
        progressLayout = (FrameLayout) findViewById(getResources().getIdentifier("progressLayout", "id", getPackageName()));
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        soundButton = (ImageView) findViewById(getResources().getIdentifier("iv_sound_button", "id", getPackageName()));
        // muted holds the toggle state. Each tap swaps the icon, sets the volume to 0 or 1, and
        // fires the matching mute or unmute beacon.
        soundButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (muted == false) {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_mute", "drawable", getPackageName()));
                    videoView.setVolume(0.0f);
                    muted = true;
                    trackEvent("mute");
                    Log.e("vmax", "MUTE EVENT FIRED");
                } else {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_unmute", "drawable", getPackageName()));
                    videoView.setVolume(1.0f);
                    trackEvent("unmute");
                    Log.e("vmax", "UNMUTE EVENT FIRED");
                    muted = false;
                }
            }
        });
        videoView.setVisibility(View.VISIBLE);

        loadingProgress = (ProgressBar) findViewById(getResources().getIdentifier("pb_video_loading", "id", getPackageName()));
        // frame image
        if (useFrame) {
            // frameImage is bound only in framed mode. handlePositionOfFrame checks it for null.
            // The post defers setting the drawable until the view is attached.
            frameImage = (ImageView) findViewById(getResources().getIdentifier("iv_frame", "id", getPackageName()));
            frameImage.post(new Runnable() {
                @Override
                public void run() {
                    if (landFrame) {
                        frameImage.setImageResource(getResources().getIdentifier("vmax_frame_land", "drawable", getPackageName()));
                    } else if (portFrame) {
                        frameImage.setImageResource(getResources().getIdentifier("vmax_frame_port", "drawable", getPackageName()));
                    }
                }
            });
        }

        // Registered before onResume calls playVideo, so the first prepare, completion or error
        // reaches this activity.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);

        videoView.setOnErrorListener(this);
        replayButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending hide and refresh messages so uiHandler does not touch views after the
        // activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // In framed mode, the video is recentered with a black background while paused.
        if (useFrame) {
            if (videoView != null) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(lp);
                        videoView.setBackgroundColor(Color.BLACK);
                    }
                });
            }
        }
        if (videoView != null) {
            if (skipTimer != null) {
                skipTimer.cancel();
            }
            // Controls are hidden on pause, and onResume or the resume click shows them again.
            soundButton.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            // update video position
            int cp = videoView.getCurrentPosition();
            // Rounds down to a whole second. For example, 12345 ms becomes 12000 ms.
            cp = cp - (cp % 1000);
            // Storing the position and the flag in extras makes onResume show a resume button
            // instead of restarting the video.
            extras.putInt("video_paused_position", cp);
            extras.putBoolean("do_video_paused", true);
            if (progressTask != null) {
                progressTask.cancel(true);
                // video_play_completed is stored only when a tracker exists, that is, after at
                // least one prepare.
                extras.putBoolean("video_play_completed", playCompleted);
            }
            if (videoView.isPlaying()) {
                // fire a pause event
                videoView.pause();
                try {
                    // When the pause comes from closing through back, no pause beacon is sent.
                    if (!backPressed) {
                        trackEvent("pause");
                    }
                } catch (Exception e) {
                }
            }
        }

        // don't call finish(), so system will automatically stop video playback

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check if we are returning from rotate ---------
        restoreControls = true;
        // Same recentering as in onPause, so the framed video stays centered after returning.
        if (useFrame) {
            if (videoView != null) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(lp);
                        videoView.setBackgroundColor(Color.BLACK);
                    }
                });
            }
        }
        // parent will be closing ad
        if (extras.getBoolean("from_webview")) {

            // When the from_webview extra is set, the session is closed and the activity finishes
            // without playing.
            adSession.onAdClose();
            cleanup();
            finish();
            return;
        }

        // After a pause, playback is not restarted here. The user has to tap replayButton, which
        // shows either the replay or the resume image.
        if (extras.getBoolean("do_video_paused")) {
            // life cycle callback after pause ---------------------
            if (extras.getBoolean("video_play_completed")) {
                // video play is completed, use the replay image
                replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));
            } else {
                // show resume button
                replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_browser_rightarrow", "drawable", getPackageName())));
                replayButton.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
            // isShown is true only when the view and its ancestors are visible and attached.
            // Otherwise the loading spinner is shown instead of the button.
            if (videoView.isShown()) {
                replayButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
            } else {
                replayButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);

            }
        } else {
            // start video playback
            playVideo();
        }
    }

    // video player callback ---------------------------

    @Override
    public void onClick(View view) {

        // The close button calls onBackPressed so the same lock and reward rules apply. The replay
        // button either resumes a paused video or restarts a completed one.
        if (view.getId() == getResources().getIdentifier("iv_close_button", "id", getPackageName())) {
            soundButton.setVisibility(View.INVISIBLE);
            onBackPressed();
        } else if (view.getId() == getResources().getIdentifier("iv_replay_video", "id", getPackageName())) {
            // The frame is re-laid out only when onPrepared has recorded nonzero video dimensions.
            if (useFrame) {
                if (videoWidth != 0 && videoHeight != 0) {
                    handlePositionOfFrame(videoWidth, videoHeight);
                }
            }
            replayButton.setVisibility(View.GONE);
            replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));
            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            videoView.setBackgroundColor(Color.TRANSPARENT);
            // 36,000,000 ms is ten hours, so the hide message does not fire during the ad, while
            // the refresh loop starts at once.
            show(36000000);
            // A mid-play pause goes through playVideo, which seeks to the stored position and
            // fires resume. Otherwise the video restarts from 0 as a replay.
            if (extras.getBoolean("do_video_paused") && !extras.getBoolean("video_play_completed")) {
                restoreControls = false;
                playVideo();
            } else {
                // explicit replay button selection, so restoring controls
                // will
                // not occur in onPrepared
                if (restoreControls) {
                    restoreControls = false;
                } else {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (playCompleted) {
                    playCompleted = false;
                }
                // Setting replaying before start keeps the next onCompletion from repeating the
                // complete beacon and notifyVideoEnd.
                replaying = true;
                videoView.seekTo(0);
                videoView.start();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Any exception here is swallowed, so a failure in the completion handling leaves the
        // activity open.
        try {
            if (!playCompleted && !replaying) {
                // notify ad tracking
                trackEvent("complete");
                // Reports a finished play with the player's final position and duration.
                adSession.notifyVideoEnd(true, mp.getCurrentPosition(), mp.getDuration());

                Log.d("vmax", "VIDEO COMPLETED NOTIFIED ");
            }
            // Center the frame
            if (useFrame) {
                if (videoView != null) {
                    videoView.post(new Runnable() {

                        @Override
                        public void run() {
                            FrameLayout.LayoutParams userObj = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            userObj.gravity = Gravity.CENTER;
                            videoView.setLayoutParams(userObj);

                        }
                    });
                }
            }

            playCompleted = true;
            adCompleted = true;
            adSession.setVideoCompleted(adCompleted);
            // Completion unlocks close regardless of the remaining countdown.
            this.closeLocked = false;
            this.closeDelay = 0;
            if (skipTimer != null) {
                // cancel does not call onFinish, so onFinish is called directly first to hide the
                // skip text and show the close button.
                skipTimer.onFinish();
                skipTimer.cancel();
                skipTimer = null;
            }
            this.closeButton.setVisibility(View.VISIBLE);
            this.replayButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.INVISIBLE);
            this.progressLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * The video URI is set only while do_video_paused is absent, that is, before the first pause.
     * After that the key exists, even as false, and the loaded video is reused.
     */
    private void playVideo() {
        if (!TextUtils.isEmpty(extras.getString("video_url"))) {
            String toplay = extras.getString("video_url");
            Log.e("Billboard", toplay);
            if (!extras.containsKey("do_video_paused")) {
                Log.e("vmax", "launchVastVideo load uri: " + toplay);
                videoView.setVideoURI(Uri.parse(toplay.trim()));
            }
            // When already prepared (a resume), no further onPrepared may follow, so the spinner
            // is hidden here.
            if (prepared) {
                loadingProgress.setVisibility(View.GONE);
            }
            Log.d("VIDEO", "" + toplay);

            Log.d("vmax", "VideoPaused: " + extras.getBoolean("do_video_paused"));
            if (extras.getBoolean("do_video_paused")) {
                // restore paused position
                int pausedPosition = extras.getInt("video_paused_position");
                if (!this.playCompleted) {
                    trackEvent("resume");
                    // Marks the resume so the next onPrepared does not send a start beacon.
                    resumedFromPause = true;

                }
                // The flag is cleared before seeking, so the next onResume after a new pause path
                // goes through playVideo again.
                extras.putBoolean("do_video_paused", false);
                videoView.seekTo(pausedPosition);
            }
            videoView.start();
        } else {
            // Without a URL, the ad ends: error, close, error beacon, cleanup and finish, in that
            // order.
            adSession.onAdError();
            adSession.onAdClose();
            sendErrorBeacon();
            cleanup();
            finish();
        }
    }

    /**
     * Sends the session's tracking URLs for the event name. start also sends the impression URLs.
     * Any exception sends the error beacon instead.
     */
    final void trackEvent(String event) {
        BeaconSender beaconTask = new BeaconSender();
        try {
            beaconTask.sendBeacons(adSession.getTrackingUrls(event));
            if (event.equals("start")) {
                beaconTask.sendBeacons(adSession.getImpressionUrls());
            }
        } catch (Exception e1) {
            this.sendErrorBeacon();
        }
    }

    /**
     * Cancels the tracker, releases the session and removes it from the cache, so adSpotId no
     * longer resolves to this session.
     */
    final void cleanup() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        progressTask = null;
        adSession.release();
        AdCacheManager.getCache().getVastAds().remove(adSpotId);
    }

    private void sendErrorBeacon() {
        BeaconSender beaconTask = new BeaconSender();
        AdObject adObjectForMultiSessions = adSession.getAdObject();

        // Error URLs are sent only when the session has an ad object.
        if (adObjectForMultiSessions != null) {
            beaconTask.sendBeacons(adSession.getErrorUrls());
        }
    }

    /**
     * If the video was not completed and a player was prepared, an incomplete end is reported with
     * the current position. Exceptions are ignored so super.finish always runs.
     */
    @Override
    public void finish() {
        Log.i("vmax", "finish Vast Ad");
        try {
            if (!playCompleted && mediaPlayer != null) {
                adSession.notifyVideoEnd(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        } catch (Exception e) {
        }

        super.finish();
    }

    /**
     * screenLayout's size bits are compared against LARGE, so both large and xlarge layouts count.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Sizes the frame to the screen width minus padding and keeps the video's aspect ratio.
     * videoWidth must be nonzero, or the division throws. Example: if screenWidth is 1080, padding
     * is 50 dp, and if convertDpToPixel(100) returned 300, a 640x360 video gives 780 by 438 px,
     * and the frame becomes 1080 by 738 px.
     */
    public void handlePositionOfFrame(int videoWidth, int videoHeight) {

        if (this.screenWidth <= 480) {
            framePaddingDp = 35;
        } else {
            framePaddingDp = 50;
        }

        final int availableWidth = screenWidth - Utility.convertDpToPixel(framePaddingDp + framePaddingDp);
        final int availableHeight = availableWidth * videoHeight / videoWidth;
        if (videoView != null) {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams userObj = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Resets the video to wrap content with zero margins. When called from
                    // onPrepared, this post runs before onPrepared's own centered-layout post, so
                    // the centered layout is the one that stays.
                    userObj.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(userObj);
                }
            });
        }
        if (frameImage != null) {
            frameImage.post(new Runnable() {
                @Override
                public void run() {

                    int imageWidth = availableWidth + Utility.convertDpToPixel(framePaddingDp + framePaddingDp);
                    int imageHeight = availableHeight + Utility.convertDpToPixel(framePaddingDp + framePaddingDp);

                    // The drawable must be a BitmapDrawable, as set by the resource in onCreate's
                    // post.
                    Bitmap originalImage = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
                    frameWidth = originalImage.getWidth();
                    frameHeight = originalImage.getHeight();

                    float scaleWidth = ((float) imageWidth) / frameWidth;
                    float scaleHeight = ((float) imageHeight) / frameHeight;
                    float scaleFactor = scaleWidth <= scaleHeight ? scaleWidth : scaleHeight;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleFactor, scaleFactor);
                    // createScaledBitmap stretches to the exact target size, so the frame's own
                    // aspect ratio is not kept.
                    originalImage = Bitmap.createScaledBitmap(originalImage, imageWidth, imageHeight, false);

                    Drawable newIcon = new BitmapDrawable(originalImage);
                    frameWidth = originalImage.getWidth();
                    frameHeight = originalImage.getHeight();
                    frameImage.setImageDrawable(newIcon);

                    // Sizing the frame view to the scaled bitmap and centering it makes it line up
                    // with the centered video.
                    FrameLayout.LayoutParams userObj = new FrameLayout.LayoutParams(frameWidth, frameHeight);
                    userObj.gravity = Gravity.CENTER;
                    frameImage.setLayoutParams(userObj);
                    frameImage.setVisibility(View.VISIBLE);
                }
            });
        }
        // closeButton is bound in onPrepared. Before the first prepare it is null and this step is
        // skipped.
        if (closeButton != null) {
            closeButton.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams userObj = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    userObj.gravity = Gravity.TOP | Gravity.RIGHT;
                    closeButton.setLayoutParams(userObj);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9999 is handled exactly as a back press.
        if (requestCode == 9999) {
            this.onBackPressed();
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call onCompletion
     * afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        replayButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        // Close is unlocked so the user can leave after an error.
        closeLocked = false;
        if (rewardVideo != null) {
            rewardVideo.getDelegate().onRewardVideoPlaybackError("Alert: Error in video.");
        }
        this.sendErrorBeacon();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Error in Video");
        dialog.setCancelable(true);
        // OK reports the error and then cancels the dialog. cancel triggers the cancel listener,
        // which closes the session and finishes. Dismissing with back skips onAdError.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                adSession.onAdError();
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                adSession.onAdClose();
                cleanup();
                finish();
            }
        });

        AlertDialog alert = dialog.create();

        WeakReference<Activity> weakReferenceActivity;
        try {
            weakReferenceActivity = new WeakReference<Activity>(this);
            // The dialog is shown only while the activity is not finishing.
            if (weakReferenceActivity.get() != null && !weakReferenceActivity.get().isFinishing()) {
                Log.i("vmax", "showVideoErrorDialog WeakReference Activity.");
                alert.show();
            } else {
                Log.i("vmax", "ErrorDialog dismissed.");
                alert.dismiss();
            }
        } catch (Exception e) {
            Log.i("vmax", "showVideoErrorDialog WeakReference Exception ." + e.getMessage());
        }
        return true;
    }

    /**
     * Each prepare records the player, lays out the frame, and, unless playback had completed,
     * rebuilds the close countdown and the progress tracker. It then either shows the controls or,
     * on a later prepare after onResume, keeps them hidden.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mediaPlayer = mp;
        if (useFrame) {
            handlePositionOfFrame(mp.getVideoWidth(), mp.getVideoHeight());
            videoView.setBackgroundColor(Color.TRANSPARENT);
            if (videoView != null) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(lp);
                    }
                });
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
        }

        // Touches on the video are registered only once it is prepared.
        videoView.setOnTouchListener(this);
        if (!playCompleted) {
            // configure options
            final int delay = closeDelay;
            // The first binding of closeButton happens here, so earlier code paths see it as null.
            closeButton = (ImageView) findViewById(getResources().getIdentifier("iv_close_button", "id", getPackageName()));
            closeButton.post(new Runnable() {
                @Override
                public void run() {
                    // Screens wider than 600 dp get the large close drawable, and smaller ones get
                    // the small one, each only if its flag allows it.
                    if (Utility.convertPixelsToDp(screenWidth) > 600) {
                        if (closeFrame) {
                            closeButton.setImageResource(getResources().getIdentifier("vmax_close_frame", "drawable", getPackageName()));
                        }
                    } else {
                        if (closeSmallFrame) {
                            closeButton.setImageResource(getResources().getIdentifier("vmax_close_small_frame", "drawable", getPackageName()));
                        }
                    }
                }
            });
            skipText = (TextView) findViewById(getResources().getIdentifier("tv_skip_text", "id", getPackageName()));
            skipLayout = (FrameLayout) findViewById(getResources().getIdentifier("skipLayout", "id", getPackageName()));
            closeButton.setOnClickListener(this);
            this.closeLocked = true;
            if (delay >= 0) {
                // Example: with a delay of 5, ticks show about 5, 4, 3, 2, 1, and onFinish unlocks
                // close. With 0, start calls onFinish at once and the close button appears
                // immediately.
                skipTimer = new CountDownTimer(delay * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        skipText.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.VISIBLE);
                        skipText.setText(millisUntilFinished / 1000 + "");
                        closeButton.setVisibility(View.GONE);
                        // closeDelay counts down the remaining seconds. A later prepare copies it
                        // into delay, so a new timer resumes from what was left.
                        closeDelay -= 1;
                    }

                    public void onFinish() {
                        closeLocked = false;
                        skipText.setVisibility(View.GONE);
                        skipLayout.setVisibility(View.GONE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }.start();
            } else {
                // With a negative delay, close stays hidden and locked until completion or error.
                closeLocked = true;
                skipText.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
            // start tracking video status with url beacons
            if (progressTask != null) {
                progressTask.cancel(true);
            }
            // A fresh tracker is built on each prepare because a cancelled one is not restarted.
            progressTask = new VastVideoFrameTimeTracker();
            // No start beacon when this prepare follows the first start or a resume from pause.
            if (!resumedFromPause) {
                trackEvent("start");
                resumedFromPause = true;
            }
            // The tracker is handed the video view and the session to follow playback progress.
            progressTask.execute(videoView, adSession);

        } else {
            // A prepare after completion only clears the flag and leaves the countdown and tracker
            // as they were.
            playCompleted = false;
        }
        if (firstPrepare) {
            // beginning of video playback
            firstPrepare = false;
        } else {
            // life cycle callback after rotate
            // if replaying, show replay button
            if (extras.containsKey("do_video_paused")) {
                // After a pause, the button stays visible so the user can resume.
                replayButton.setVisibility(View.VISIBLE);
            }
            // keep control buttons hidden
            if (restoreControls) {
                // Returning here skips the controller setup below, so the controls appear only
                // when the button is tapped.
                restoreControls = false;
                soundButton.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.INVISIBLE);
                videoView.setBackgroundColor(Color.BLACK);
                loadingProgress.setVisibility(View.GONE);

                return;
            }
        }
        // show controller
        restoreControls = false;
        soundButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        // Starts the progress refresh loop with a hide delay long enough to outlast the ad.
        show(36000000);
        loadingProgress.setVisibility(View.GONE);

    }

    // url loading ---------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch is consumed (true) unless an exception occurs, in which case false is
        // returned.
        try {
            if (v.getId() == getResources().getIdentifier("vv_vast_video", "id", getPackageName())) {
                // Each ACTION_DOWN counts as one click. The click-tracking URLs are sent first,
                // then the click-through URL opens in a browser if AdLoader2 reports that it can
                // be handled.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    {
                        BeaconSender beaconTask = new BeaconSender();
                        try {
                            beaconTask.sendBeacons(adSession.getClickTrackingUrls());
                        } catch (Exception e1) {
                            this.sendErrorBeacon();
                        }
                    }
                    String clickUrl = null;
                    try {
                        clickUrl = adSession.getClickThroughUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(clickUrl) && AdLoader2.canOpenBrowser(this) && AdLoader2.canOpenUri(this, clickUrl)) {
                        // launch browser
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(clickUrl));
                        startActivity(i);
                    }

                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // While closeLocked is true, back does nothing.
            if (!closeLocked) {
                // A rewarded, unfinished ad first asks the delegate. If it returns true, the video
                // is paused and a Resume/Skip dialog appears. Otherwise the ad closes at once and
                // the delegate is told of the interruption.
                if (rewardVideo != null && rewardHeader != null && !adCompleted) {
                    if (rewardVideo.getDelegate().handleAdInterruptedPopup(RewardVideoDelegate.interruptMessage, RewardVideoDelegate.interruptTitle)) {
                        Log.i("vmax", "show interrupted popup");
                        // onPause is called directly to store the position and pause the video
                        // before the dialog shows.
                        onPause();
                        rewardVideo.getDelegate().onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                        try {
                            Log.i("vmax", "handleShowOtherPopup");
                            AlertDialog.Builder ad = new AlertDialog.Builder(this);
                            ad.setTitle(RewardVideoDelegate.interruptTitle);
                            if (rewardVideo != null) {
                                // An iconid of 0 falls back to the platform's alert icon.
                                if (rewardVideo.getWalletElement().iconid != 0) {
                                    ad.setIcon(rewardVideo.getWalletElement().iconid);
                                } else {
                                    ad.setIcon(android.R.drawable.ic_dialog_alert);
                                }
                                ad.setMessage(RewardVideoDelegate.interruptMessage);

                            }

                            // The dialog cannot be cancelled, so the user must choose Resume or
                            // Skip.
                            ad.setCancelable(false);
                            ad.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                    // Calling onResume directly reads the pause state just stored
                                    // and shows the resume button.
                                    onResume();
                                }
                            });
                            ad.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                    // Clearing the reward fields makes the recursive onBackPressed
                                    // take the plain close branch.
                                    rewardHeader = null;
                                    rewardVideo = null;
                                    adSession.setVideoCompleted(adCompleted);
                                    onBackPressed();
                                }
                            });
                            AlertDialog alert = ad.create();
                            alert.show();
                        } catch (Exception e) {
                        }

                    } else {
                        // The close order is: close beacon, user close, ad close, partial-end
                        // report, then cleanup.
                        trackEvent("close");
                        adSession.onUserClose();
                        adSession.onAdClose();
                        if (!playCompleted && mediaPlayer != null) {
                            adSession.notifyVideoEnd(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                        cleanup();
                        rewardVideo.getDelegate().onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                        // backPressed is set before super.onBackPressed finishes the activity, so
                        // the onPause that follows skips the pause beacon.
                        backPressed = true;
                        super.onBackPressed();
                    }
                } else {
                    trackEvent("close");
                    adSession.onUserClose();
                    adSession.onAdClose();
                    if (!playCompleted && mediaPlayer != null) {
                        adSession.notifyVideoEnd(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                    cleanup();
                    backPressed = true;
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the refresh message at once. A nonzero timeout replaces any pending hide message with
     * one after that delay. A timeout of 0 schedules no hide.
     */
    public void show(int timeout) {
        uiHandler.sendEmptyMessage(2);
        Message msg = uiHandler.obtainMessage(1);
        if (timeout != 0) {
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(msg, timeout);
        }
    }

    // what 1 hides the progress bar, what 2 updates it and repeats every second while playing
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1:
                // Hides only the progress bar. The time text and the other controls stay as they
                // are.
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                // pos stays 0 if there is no video view, and then no further refresh is scheduled.
                int pos = 0;
                if (videoView != null) {
                    currentPosition = videoView.getCurrentPosition();
                    final int duration = videoView.getDuration();
                    if (progressBar != null) {
                        if (duration > 0) {
                            // use long to avoid overflow
                            progressRatio = 1000L * currentPosition / duration;
                            // Example: 45000 ms into 60000 ms gives progressRatio 750. The posted
                            // runnables read the fields when they run.
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress((int) progressRatio);
                                }
                            });
                            timeText.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the remaining time, duration minus position, formatted
                                    // with the shared builder.
                                    timeText.setText(Utility.stringForTime(duration - currentPosition, timeBuilder, timeFormatter));
                                }
                            });

                        }
                    }
                    pos = currentPosition;
                }
                if (videoView != null && videoView.isPlaying()) {
                    msg = obtainMessage(2);
                    // Aligns the next refresh to the next whole second. For example, at 12345 ms
                    // it waits 655 ms. The loop stops once playback stops, and show restarts it.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            }
        }
    };
}
