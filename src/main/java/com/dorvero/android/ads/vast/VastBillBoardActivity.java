/*
 * Plays a VAST video ad full screen for the ad session cached under the intent's adSpotId, and
 * sends tracking beacons (start, impressions, pause, resume, mute, unmute, complete, close, click
 * and error) as playback moves on. The intent extras bundle also holds changing state: onPause
 * saves the position and a paused flag, onResume then shows a resume button instead of playing,
 * and launchVastVideo seeks back and starts again. A countdown keeps the back key inactive and
 * hides the close button until the close delay runs out. A Handler refreshes the progress bar and
 * time left once per second, and closing and fatal errors end in releaseAdSession.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.common.AdLoader2;
import com.dorvero.android.ads.common.vast.session.AdCacheManager;
import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VastBillBoardActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    VastVideoView videoView;
    ProgressBar progressBar;
    ProgressBar loadingBar;
    /**
     * Playback position in thousandths of the duration; the Handler writes it and the Runnable it
     * posts to the progress bar reads it.
     */
    long progressValue = 0l;
    private Bundle extras;
    private MediaPlayer mediaPlayer;
    VastVideoTimeTracker progressTask;
    private String adSpotId;
    AdSession adSession;


    /**
     * Last position in milliseconds read by the Handler; the posted time-left Runnable reads it
     * later, so it may see a newer value.
     */
    int currentPosition = 0;


    private FrameLayout progressLayout;
    TextView progressText;
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Seconds left before the close button appears. Each countdown tick lowers it by one, so a
     * later initCLoseBtn call from onPrepared counts from what is left, not from the original
     * delay. Completion resets it to zero.
     */
    int closeDelay;

    RewardVideo rewardVideo = null;
    String rewardHeader = null;
    /**
     * Set once the player has prepared, so launchVastVideo hides the loading spinner at once.
     */
    private boolean prepared = false;
    /**
     * True after the video plays to the end. It keeps finish and the close path from reporting an
     * unfinished video, and it makes onPrepared clear it instead of restarting tracking.
     */
    private boolean playbackEnded = false;
    boolean rewardCompleted = false;
    /**
     * While true, onBackPressed does nothing. It is true during the close countdown and, with a
     * negative delay, until the video completes or fails.
     */
    boolean closeEnabled = false;
    private CountDownTimer closeTimer;
    private ImageView replayButton;
    ImageView closeButton;
    ImageView soundButton;
    TextView skipText;
    FrameLayout skipLayout;

    /**
     * Guards the start beacon and impressions so they go out once; a resume also sets it.
     */
    private boolean startSent = false;
    /**
     * Set when the user replays a finished video, so onCompletion sends neither the complete
     * beacon nor a second end notice.
     */
    private boolean replayed = false;


    /**
     * Message 1 hides the progress bar. Message 2 shows it, refreshes progress and time left, and
     * posts itself again while the video plays.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                }

                case 2: {
                    final int pos;
                    progressBar.setVisibility(View.VISIBLE);

                    if (videoView != null) {
                        currentPosition = videoView.getCurrentPosition();
                        final int duration = videoView.getDuration();
                        if (progressBar != null) {
                            if (duration > 0) {
                                // use long to avoid overflow
                                progressValue = (1000L * currentPosition) / duration;
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress((int) progressValue);
                                    }
                                });

                                progressText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the time left, duration minus position, formatted
                                        // through the shared builder and formatter.
                                        progressText.setText(Utility.stringForTime(duration - currentPosition, formatBuilder, formatter));
                                    }
                                });

                            }
                        }
                        pos = currentPosition;

                    } else {
                        pos = 0;

                    }

                    // Schedules the next tick at the next whole second of playback: at 2,350 ms
                    // the delay is 1000 - 350 = 650 ms. The loop stops once the video is not
                    // playing, and the next show call starts it again.
                    if (videoView != null && videoView.isPlaying()) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                }
            }
        }
    };


    /**
     * Starts or resumes playback from the video_url extra. An empty or missing URL ends the ad
     * with error callbacks, error beacons, release and finish.
     */
    private void launchVastVideo() {
        if (!TextUtils.isEmpty(extras.getString("video_url"))) {
            String videoUrl = extras.getString("video_url");

            Log.e("vmax", "launchVastVideo: " + videoUrl);


            // The URI is set only on the first launch. Once onPause has put the do_video_paused
            // key, even with false, the existing player is reused and only seeks.
            if (!extras.containsKey("do_video_paused")) {
                Log.e("vmax", "launchVastVideo load uri: " + videoUrl);
                videoView.setVideoURI(Uri.parse(videoUrl.trim()));
            }
            if (prepared) {
                loadingBar.setVisibility(View.GONE);
            }

            Log.d("vmax", "VideoPaused: " + extras.getBoolean("do_video_paused"));

            // A resume sends the resume beacon unless the video had ended, and marks start as sent
            // so onPrepared does not send start again. It clears the flag before seeking to the
            // saved position.
            if (extras.getBoolean("do_video_paused")) {
                int currentPosition = extras.getInt("video_paused_position");
                if (!playbackEnded) {
                    trackEvent("resume");
                    startSent = true;
                }
                extras.putBoolean("do_video_paused", false);
                videoView.seekTo(currentPosition);

            }
            videoView.start();

        } else {
            adSession.onAdError();
            adSession.onAdClose();
            sendErrorEvent();
            releaseAdSession();
            finish();
        }
    }

    /**
     * Sends the session's tracking URLs for the event, plus the impression URLs for "start". Any
     * exception is reported through the error URLs instead of reaching the caller.
     */
    final void trackEvent(String eventName) {
        BeaconSender beaconSender = new BeaconSender();
        try {
            beaconSender.sendBeacons(adSession.getTrackingUrls(eventName));

            if (eventName.equals("start")) {
                beaconSender.sendBeacons(adSession.getImpressionUrls());
            }
        } catch (Exception e) {
            sendErrorEvent();
        }
    }

    /**
     * Cancels the progress tracker, releases the session and removes its cache entry under
     * adSpotId.
     */
    final void releaseAdSession() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        progressTask = null;
        adSession.release();

        AdCacheManager.getCache().getVastAds().remove(adSpotId);

    }

    /**
     * Error URLs are sent only while the session still holds an ad object.
     */
    private void sendErrorEvent() {
        BeaconSender beaconSender = new BeaconSender();
        AdObject adObject = adSession.getAdObject();
        if (adObject != null) {
            beaconSender.sendBeacons(adSession.getErrorUrls());
        }

    }


    /**
     * Reports an unfinished video with its last position and duration before closing. Errors from
     * the player are ignored, so super.finish still runs.
     */
    @Override
    public void finish() {

        Log.i("vmax", "finish Vast Ad: " + playbackEnded);

        try {
            if (!playbackEnded && mediaPlayer != null) {
                adSession.notifyVideoEnd(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
        } catch (Exception e) {
        }
        super.finish();
    }

    /**
     * Wires the close button and starts the close countdown. For a delay of 5, the skip counter
     * shows the seconds left while the close button stays hidden; when it ends, back is allowed
     * and the close button appears. A negative delay hides both the counter and the button and
     * keeps back inactive until completion or error.
     */
    public void initCLoseBtn(int closeDelay2) {
        closeButton = (ImageView) findViewById(getResources().getIdentifier("iv_close_button", "id", getPackageName()));
        skipText = (TextView) findViewById(getResources().getIdentifier("tv_skip_text", "id", getPackageName()));
        skipLayout = (FrameLayout) findViewById(getResources().getIdentifier("skipLayout", "id", getPackageName()));
        closeButton.setOnClickListener(this);
        closeEnabled = true;
        if (closeDelay2 >= 0) {
            Log.d("vmax", "Close Delay is greater than 0");
            // CountDownTimer takes milliseconds, and the 1,000 ms interval gives one tick per
            // second.
            closeTimer = new CountDownTimer(closeDelay2 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    skipText.setVisibility(View.VISIBLE);
                    skipLayout.setVisibility(View.VISIBLE);
                    skipText.setText("" + millisUntilFinished / 1000);
                    closeButton.setVisibility(View.GONE);
                    closeDelay--;
                }

                public void onFinish() {
                    closeEnabled = false;
                    skipText.setVisibility(View.GONE);
                    skipLayout.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            }.start();
        } else {
            closeEnabled = true;
            Log.d("vmax", "Close Delay is less than 0");

            skipText.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request 9999 runs the same logic as the back key.
        if (requestCode == 9999) {
            onBackPressed();
        }
    }

    /**
     * Read by onPause; only the close path of onBackPressed sets it.
     */
    boolean backPressed;

    /**
     * Does nothing while closeEnabled is true. For an unfinished reward video with a header, the
     * delegate decides whether to show the interrupted popup; otherwise the ad closes at once.
     * Every exception is swallowed, so a failure leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!closeEnabled) {
                boolean isAlertEnabled = false;


                if (rewardVideo != null && rewardHeader != null && !rewardCompleted) {
                    isAlertEnabled = true;
                }

                if (isAlertEnabled) {
                    isAlertEnabled = rewardVideo.getDelegate().handleAdInterruptedPopup(RewardVideoDelegate.interruptMessage,
                            RewardVideoDelegate.interruptTitle);
                }

                if (isAlertEnabled) {
                    Log.i("vmax", "show interrupted popup");
                    // Calls onPause directly to stop the video and save its position before the
                    // dialog appears.
                    onPause();

                    rewardVideo.getDelegate().onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                    try {

                        Log.i("vmax", "handleShowOtherPopup");
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(VastBillBoardActivity.this);
                        AlertDialog alert;
                        builder.setTitle(RewardVideoDelegate.interruptTitle);
                        if (rewardVideo != null) {
                            if (rewardVideo.getWalletElement().iconid != 0) {
                                builder.setIcon(rewardVideo.getWalletElement().iconid);
                            } else {
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                            }
                            builder.setMessage(RewardVideoDelegate.interruptMessage);
                        }

                        builder.setCancelable(false);
                        builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                                // Resume calls onResume, which sees the paused flag and shows the
                                // resume button; playback starts again when the user taps it.
                                onResume();
                            }
                        });
                        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                dialog.dismiss();
                                // Skip drops the reward fields, so the onBackPressed called next
                                // takes the close path instead of showing the popup again.
                                rewardHeader = null;
                                rewardVideo = null;
                                adSession.setVideoCompleted(rewardCompleted);
                                onBackPressed();
                            }
                        });

                        // Showing Alert Dialog
                        alert = builder.create();
                        alert.show();
                    } catch (Exception e) {

                    }
                } else {
                    // Close path: close beacon, close callbacks, an end notice if the video is
                    // unfinished, release, then an interrupted notice for an unfinished reward
                    // before the activity closes.
                    trackEvent("close");

                    adSession.onUserClose();
                    adSession.onAdClose();

                    if (!playbackEnded && mediaPlayer != null) {
                        adSession.notifyVideoEnd(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                    releaseAdSession();
                    if (rewardVideo != null && rewardHeader != null && !rewardCompleted)
                        rewardVideo.getDelegate().onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                    // Once the player closes, its onPause sends no pause beacon.
                    backPressed = true;
                    super.onBackPressed();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * The close button runs the back logic. The replay button either resumes a video paused
     * mid-play or restarts a finished one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == getResources().getIdentifier("iv_close_button", "id", getPackageName())) {
            soundButton.setVisibility(View.INVISIBLE);
            onBackPressed();

        } else if (v.getId() == getResources().getIdentifier("iv_replay_video", "id", getPackageName())) {
            replayButton.setVisibility(View.GONE);
            replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));

            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            // 36,000,000 ms is ten hours, so the progress bar stays visible for the whole video.
            show(36000000);


            // A video paused mid-play resumes from its saved position through launchVastVideo.
            // Otherwise playback restarts from zero, and replayed stops a second complete beacon.
            if (extras.getBoolean("do_video_paused") && !extras.getBoolean("video_play_completed")) {
                loadingBar.setVisibility(View.VISIBLE);
                launchVastVideo();
            } else {
                if (playbackEnded) {
                    playbackEnded = false;
                }
                replayed = true;
                videoView.seekTo(0);
                videoView.start();
            }


        }

    }

    /**
     * Only the first completion, not one after a replay, sends the complete beacon and a completed
     * end notice. It then marks the reward earned, lets back close the ad, stops the countdown and
     * shows the close and replay buttons.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (!playbackEnded && !replayed) {
                trackEvent("complete");

                adSession.notifyVideoEnd(true, mp.getCurrentPosition(), mp.getDuration());
                Log.d("vmax", "VIDEO COMPLETED NOTIFIED ");
            }

            playbackEnded = true;
            rewardCompleted = true;
            adSession.setVideoCompleted(rewardCompleted);
            // With closeEnabled false, the next back press closes the ad.
            closeEnabled = false;
            closeDelay = 0;
            if (closeTimer != null) {
                // onFinish is called directly because cancel alone does not run it, and the skip
                // counter would stay visible.
                closeTimer.onFinish();
                closeTimer.cancel();
                closeTimer = null;
            }
            closeButton.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);

            soundButton.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the extras, takes the session from the cache by adSpotId, applies the requested
     * orientation, and wires the views and listeners; playback itself starts from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on, turns it on, and shows the window over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (Utility.isKitkatandAbove()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        extras = getIntent().getExtras();
        adSpotId = extras.getString("adSpotId");
        // A session must already be cached under this id, since the calls below use it directly.
        adSession = AdCacheManager.getCache().getVastAds().get(adSpotId);
        int screenOrientation = -1;
        int previousOrientation = -1;
        closeDelay = 0;
        if (extras != null) {

            if (extras.containsKey("video_reward_amount")) {
                long rewardLeft = extras.getLong("video_reward_amount");
            }
            if (extras.containsKey("video_reward_header")) {
                rewardHeader = extras.getString("video_reward_header");
            }

            closeDelay = extras.getInt("close_delay");
            screenOrientation = extras.getInt("screen_orientation", -1);
            previousOrientation = extras.getInt("previous_orientation", -1);

            // -1 means no orientation was passed. A landscape request becomes sensor landscape,
            // which allows either landscape direction; other values are used as given.
            if (screenOrientation != -1) {
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else
                    setRequestedOrientation(screenOrientation);

            }

        }

        // A reward video attached to the session turns on the interrupted popup in onBackPressed.
        adSession.setActivity(this);

        if (adSession.getRewardVideo() != null) {
            rewardVideo = adSession.getRewardVideo();
        }

        // Layout and view ids are looked up by name at run time, so these names must exist in the
        // app's resources.
        setContentView(getResources().getIdentifier("vmax_vast_bilboard_layout", "layout", getPackageName()));

        videoView = (VastVideoView) findViewById(getResources().getIdentifier("vv_vast_video", "id", getPackageName()));
        replayButton = (ImageView) findViewById(getResources().getIdentifier("iv_replay_video", "id", getPackageName()));
        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("mediacontroller_progress", "id", getPackageName()));
        progressText = (TextView) findViewById(getResources().getIdentifier("progressCount", "id", getPackageName()));
        progressLayout = (FrameLayout) findViewById(getResources().getIdentifier("progressLayout", "id", getPackageName()));

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        soundButton = (ImageView) findViewById(getResources().getIdentifier("iv_sound_button", "id", getPackageName()));
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles mute by setting the player volume to 0 or 1 and sends the matching
                // beacon.
                if (!muted) {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_mute", "drawable", getPackageName()));
                    videoView.setVolume(0f);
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

        loadingBar = (ProgressBar) findViewById(getResources().getIdentifier("pb_video_loading", "id", getPackageName()));


        // The video view reports prepare, completion and error to this activity.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        replayButton.setOnClickListener(this);
    }

    boolean muted = false;

    /**
     * Drops pending progress messages so the Handler does not touch views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        eventHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reports the error to the reward delegate and the error URLs, then shows an error dialog.
     * Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        replayButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        Log.i("vmax", "onError what: " + what + " onError extra: " + extra);

        // Allows back while the error dialog is up.
        closeEnabled = false;
        if (rewardVideo != null)
            rewardVideo.getDelegate().onRewardVideoPlaybackError("Alert: Error in video.");
        sendErrorEvent();

        AlertDialog.Builder builder = new AlertDialog.Builder(VastBillBoardActivity.this);
        builder.setMessage("Error in Video");
        builder.setCancelable(true);
        // OK reports the error and then cancels, so the cancel listener below closes the ad.
        // Cancelling with the back key also closes it but skips onAdError.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                adSession.onAdError();
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adSession.onAdClose();
                releaseAdSession();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        try {
            // The dialog is shown only while the activity is not finishing; otherwise it is
            // dismissed without being shown.
            WeakReference<VastBillBoardActivity> rf = new WeakReference<VastBillBoardActivity>(this);
            if (rf.get() != null && !rf.get().isFinishing()) {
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
     * Stops the countdown, hides the controls, and saves the position and paused flag into extras
     * for onResume and launchVastVideo. A playing video is paused, with a pause beacon unless the
     * ad is closing through back.
     */
    @Override
    protected void onPause() {
        if (videoView != null) {
            if (closeTimer != null) {
                closeTimer.cancel();
            }
            soundButton.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);

            int currentPosition = videoView.getCurrentPosition();
            extras.putInt("video_paused_position", currentPosition);
            extras.putBoolean("do_video_paused", true);

            if (progressTask != null) {
                progressTask.cancel(true);
                // The completed flag is saved only while a progress tracker exists.
                extras.putBoolean("video_play_completed", playbackEnded);
            }

            if (videoView.isPlaying()) {
                videoView.pause();
                try {
                    if (!backPressed) {
                        trackEvent("pause");
                    }
                } catch (Exception e) {
                }
            }
        }
        super.onPause();
    }


    /**
     * Runs on each prepare. Keeps the MediaPlayer for position queries in finish and onBackPressed
     * and turns on tap handling. For a video not yet finished, it restarts the close countdown and
     * progress tracker and sends start once.
     */
    public void onPrepared(MediaPlayer mp) {

        prepared = true;

        mediaPlayer = mp;

        videoView.setOnTouchListener(this);

        if (!playbackEnded) {
            initCLoseBtn(closeDelay);

            if (progressTask != null) {
                progressTask.cancel(true);
            }
            progressTask = new VastVideoTimeTracker();
            // startSent is set after the first start and when a paused video is resumed, so
            // preparing the player again does not send a second start beacon or impressions.
            if (!startSent) {
                trackEvent("start");
                startSent = true;
            }

            // The tracker gets the view and the session. It is cancelled in releaseAdSession and
            // onPause and replaced on each prepare.
            progressTask.execute(videoView, adSession);
        } else {
            playbackEnded = false;
        }

        // The key's presence, not its value, decides: after any pause the replay button is shown,
        // otherwise the sound button and progress bar.
        if (extras.containsKey("do_video_paused")) {
            replayButton.setVisibility(View.VISIBLE);
        } else {
            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            show(36000000);
        }

        loadingBar.setVisibility(View.GONE);

    }

    /**
     * Closes at once when the from_webview extra is set. After a pause it shows the resume or
     * replay button and waits for a tap instead of playing; otherwise it starts playback.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (extras.getBoolean("from_webview")) {
            adSession.onAdClose();
            releaseAdSession();
            finish();
            return;
        }

        if (extras.getBoolean("do_video_paused")) {
            // A completed video gets the replay icon, and an unfinished one gets the right-arrow
            // icon to resume.
            if (extras.getBoolean("video_play_completed")) {
                replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));
            } else {
                replayButton.setImageDrawable(getResources().getDrawable(
                        getResources().getIdentifier("vmax_browser_rightarrow", "drawable", getPackageName())));

                replayButton.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);

            }
            // While the video view is shown, the button is offered at once; otherwise the loading
            // spinner is shown instead.
            if (videoView.isShown()) {
                replayButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);

            } else {
                replayButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);

            }
        } else {
            launchVastVideo();
        }
    }

    /**
     * On a touch down on the video, sends click tracking and opens the click-through URL in a
     * browser if it is non-empty and AdLoader2 reports that a browser and the URI can be opened.
     * It then tells the session about the click and about leaving the app. Returns true, consuming
     * the touch, unless an exception occurs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean result = false;
        Log.i("vmax", "onTouch");

        try {

            if (v.getId() == getResources().getIdentifier("vv_vast_video", "id", getPackageName())) {

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    BeaconSender beaconSender = new BeaconSender();
                    try {
                        beaconSender.sendBeacons(adSession.getClickTrackingUrls());
                    } catch (Exception e) {
                        sendErrorEvent();
                    }
                    String adUrl = null;
                    if (adSession.getClickThroughUrl() != null) {
                        adUrl = adSession.getClickThroughUrl().trim();
                    }
                    Log.i("vmax", "onTouch adUrl: " + adUrl);

                    if (!TextUtils.isEmpty(adUrl) && AdLoader2.canOpenBrowser(VastBillBoardActivity.this) && AdLoader2.canOpenUri(VastBillBoardActivity.this, adUrl)) {
                        Log.i("vmax", "onTouch adUrl open activity: " + adUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(adUrl));
                        startActivity(i);

                        adSession.onAdClicked();
                        adSession.onAdLeftApplication();
                    }

                }

            }
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts progress updates now. For a non-zero timeout it replaces any pending hide with one
     * after that many milliseconds; a zero timeout leaves the bar shown.
     */
    public void show(int timeout) {

        eventHandler.sendEmptyMessage(2);
        Message msg = eventHandler.obtainMessage(1);
        if (timeout != 0) {
            eventHandler.removeMessages(1);
            eventHandler.sendMessageDelayed(msg, timeout);
        }
    }


}
