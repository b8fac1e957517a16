/*
 * Robolectric tests for VAST interstitials from spot vast1. Loading makes the ad view start
 * VastBillBoardActivity, and each test builds that player from the captured intent. Playback is
 * driven by hand through the VideoView shadow's prepared, completion and error listeners. Every
 * beacon assertion works by counting the GET lines the test server recorded. A wait followed by a
 * short sleep checks that a beacon was sent exactly once. preparedPlayer is static and
 * package-private because RewardVideoTest uses it too.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VastVideoTest extends VmaxTestSupport {

    /** Loads spot vast1 as an interstitial and returns the player's intent. */
    private Intent loadVast(VmaxAdView view) throws Exception {
        view.loadAd();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A player prepared with a 10 s video. */
    static MediaPlayer preparedPlayer(String url) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(url);
        mp.prepare();
        return mp;
    }

    private boolean got(String path) {
        return count(path) > 0;
    }

    /**
     * Counts recorded request lines that start with "GET " + path, so requests with query strings
     * count too.
     */
    private int count(String path) {
        int n = 0;
        for (String request : server.requests) {
            n += request.startsWith("GET " + path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void vastAdPlaysWithCloseDelayBeaconsAndCloses() throws Exception {
        VmaxAdView view = newAdView("vast1", VmaxAdView.UX_INTERSTITIAL);
        Intent intent = loadVast(view);
        assertEquals(VastBillBoardActivity.class.getName(), intent.getComponent().getClassName());
        // the mp4 closest to the 320 px screen; the flv is not playable
        assertEquals(server.url("/vast_small.mp4"), intent.getStringExtra("video_url"));
        // vast1 has a close delay of 5, passed to the player as an extra.
        assertEquals(5, intent.getIntExtra("close_delay", -1));
        assertNotNull(view.getVastAd().getVastMarkup());

        VastBillBoardActivity player = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(intent.getStringExtra("video_url"), video.getVideoURIString());
        MediaPlayer mp = preparedPlayer(intent.getStringExtra("video_url"));
        // The view's duration is 90000 ms, which is 90 s or 1 min 30 s, so the progress text must
        // read 01:30 after prepare, whatever the 10 s player says.
        video.setDuration(90000);
        video.getOnPreparedListener().onPrepared(mp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("01:30", player.progressText.getText().toString());
        assertEquals(View.GONE, player.closeButton.getVisibility());
        // Back is refused while the close button is still hidden.
        player.onBackPressed();
        assertFalse("closing is locked during the close delay", player.isFinishing());
        // Muting sends the mute beacon that is checked at the end.
        player.soundButton.performClick();
        // Both URLs get a fake browser so that ACTION_VIEW resolves for either one; the test
        // expects the landing URL to be the one opened.
        for (String url : new String[] {"http://google.com", server.url("/landing")}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "apps.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(player.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        // A touch-down at (1,1) on the video counts as a click and opens the landing page.
        player.videoView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        assertEquals(server.url("/landing"), shadowOf(player).getNextStartedActivity().getDataString());

        // Completion must show the close button.
        video.getOnCompletionListener().onCompletion(mp);
        assertEquals(View.VISIBLE, player.closeButton.getVisibility());
        // replay after the end plays from zero, and its end reports nothing twice
        ImageView replay = player.findViewById(player.getResources().getIdentifier("iv_replay_video", "id", player.getPackageName()));
        replay.performClick();
        assertTrue(player.videoView.isPlaying());
        assertEquals(0, player.videoView.getCurrentPosition());
        // A second completion after replay must not send another complete beacon or another
        // "video:true" event, as the counts of 1 below check.
        video.getOnCompletionListener().onCompletion(mp);
        player.closeButton.performClick();
        assertTrue(player.isFinishing());
        // Beacons are sent in the background, so the test waits for the whole set before it checks
        // events.
        waitFor(() -> got("/vast_imp") && got("/vast_start") && got("/vast_mute") && got("/vast_click")
                && got("/vast_complete") && got("/vast_close"));
        assertTrue(events.contains("interact"));
        assertTrue(events.contains("video:true"));
        assertTrue(events.contains("dismiss"));
        assertEquals(1, count("/vast_complete"));
        assertEquals(1, events.stream().filter(e -> e.equals("video:true")).count());
    }

    @Test
    public void quartilesFireOnceEachAsPlaybackPasses() throws Exception {
        VmaxAdView view = newAdView("vast1", VmaxAdView.UX_INTERSTITIAL);
        Intent intent = loadVast(view);
        ActivityController<VastBillBoardActivity> controller = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup();
        VastBillBoardActivity player = controller.get();
        ShadowVideoView video = shadowOf(player.videoView);
        // With a 10000 ms duration, seeking to 3000, 6000 and 8000 ms passes 25, 50 and 75
        // percent, and each quartile beacon is sent once.
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(preparedPlayer(intent.getStringExtra("video_url")));
        player.videoView.seekTo(3000);
        waitFor(() -> got("/vast_q1"));
        player.videoView.seekTo(6000);
        waitFor(() -> got("/vast_mid"));
        player.videoView.seekTo(8000);
        waitFor(() -> got("/vast_q3"));
        // A short sleep lets any duplicate beacon arrive before the counts are checked.
        Thread.sleep(200);
        assertEquals(1, count("/vast_q1"));
        assertEquals(1, count("/vast_mid"));
        assertEquals(1, count("/vast_q3"));
        // the app hides the playing video
        assertTrue(view.hideAd());
        assertTrue(player.isFinishing());
        // Runs the player's lifecycle to destroy after hideAd has finished it.
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseAfterARefusedBackAndResumeSendBeaconsWithoutASecondStartOrQuartile() throws Exception {
        Intent intent = loadVast(newAdView("vast1", VmaxAdView.UX_INTERSTITIAL));
        ActivityController<VastBillBoardActivity> controller = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup();
        VastBillBoardActivity player = controller.get();
        ShadowVideoView video = shadowOf(player.videoView);
        MediaPlayer mp = preparedPlayer(intent.getStringExtra("video_url"));
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(mp);
        player.videoView.seekTo(3000);
        waitFor(() -> got("/vast_q1"));
        // After a refused back, pause and resume must show the replay button and send the pause
        // and resume beacons.
        player.onBackPressed();
        assertFalse("closing is locked during the close delay", player.isFinishing());
        controller.pause();
        controller.resume();
        ImageView replay = player.findViewById(player.getResources().getIdentifier("iv_replay_video", "id", player.getPackageName()));
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        // Preparing again after replay must not repeat start, impression or the first quartile.
        video.getOnPreparedListener().onPrepared(mp);
        waitFor(() -> got("/vast_pause") && got("/vast_resume"));
        Thread.sleep(200);
        assertEquals(1, count("/vast_start"));
        assertEquals(1, count("/vast_imp"));
        assertEquals(1, count("/vast_q1"));
        controller.pause().stop().destroy();
    }

    @Test
    public void closingThePlayerDropsItsQueuedHide() throws Exception {
        Intent intent = loadVast(newAdView("vast1", VmaxAdView.UX_INTERSTITIAL));
        ActivityController<VastBillBoardActivity> controller = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup();
        VastBillBoardActivity player = controller.get();
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(preparedPlayer(intent.getStringExtra("video_url")));
        // Tearing down right after prepare must leave no message 1 on eventHandler.
        controller.pause().stop().destroy();
        assertFalse(((Handler) ReflectionHelpers.getField(player, "eventHandler")).hasMessages(1));
    }

    @Test
    public void playbackErrorShowsDialogAndClosesWithErrorBeacons() throws Exception {
        Intent intent = loadVast(newAdView("vast1", VmaxAdView.UX_INTERSTITIAL));
        VastBillBoardActivity player = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup().get();
        // The error listener must return true and show an "Error in Video" dialog. Confirming it
        // finishes the player, sends the error beacon and reports fail and dismiss.
        assertTrue(shadowOf(player.videoView).getOnErrorListener().onError(new MediaPlayer(), 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error in Video", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        waitFor(() -> got("/vast_err"));
        assertTrue(events.contains("fail:Error in Video"));
        assertTrue(events.contains("dismiss"));
    }
}
