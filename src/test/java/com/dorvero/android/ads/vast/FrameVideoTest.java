/*
 * Robolectric tests for framed video ads. Loading spot frame1 makes the ad view start
 * VastBillBoardFrameActivity, and each test builds that player itself from the captured intent.
 * They check the intent's frame extras, the frame image and video URI inside the player, the
 * handling of back, pause and cancel, and that teardown removes the queued hide message. They also
 * cover the path for a player closed from the webview and a load failure when the app has no frame
 * drawables. The VideoView shadow never prepares media, so tests call its prepared listener by
 * hand with a player whose video size they set.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameVideoTest extends VmaxTestSupport {

    /** An app whose resources have no frame drawables. */
    public static class NoFramesActivity extends Activity {
        /**
         * Resource lookups by name that use this package name find no frame drawables, which is
         * the failure case the last test expects.
         */
        @Override
        public String getPackageName() {
            return "app.without.frames";
        }
    }

    @Test
    public void framedVideoPlaysInsideTheFrameAndCancelClosesIt() {
        VmaxAdView view = newAdView("frame1", VmaxAdView.UX_FRAME);
        view.loadAd();
        // Loading runs in the background; the test waits until a started intent is queued and then
        // takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VastBillBoardFrameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("video_frame", false));
        assertTrue(intent.getBooleanExtra("video_port_frame", false));

        // setup() runs create, start and resume; idling afterwards lets posted work finish before
        // views are looked up.
        ActivityController<VastBillBoardFrameActivity> controller = Robolectric.buildActivity(VastBillBoardFrameActivity.class, intent).setup();
        VastBillBoardFrameActivity player = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView frame = player.findViewById(player.getResources().getIdentifier("iv_frame", "id", player.getPackageName()));
        assertNotNull(frame.getDrawable());
        VastVideoViewFrame video = player.findViewById(player.getResources().getIdentifier("vv_vast_video", "id", player.getPackageName()));
        assertEquals(server.url("/vast_small.mp4"), shadowOf(video).getVideoURIString());
        // The prepared listener is called with a 640x360 player; after that, and a looper idle,
        // the frame must be visible.
        MediaPlayer mp = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(mp), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(mp), "videoHeight", 360);
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // back is refused during the close delay; the app's pause is still reported
        player.onBackPressed();
        assertFalse(player.isFinishing());
        // Pausing must still send the pause tracker even though back was refused.
        controller.pause();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /vast_pause")));

        // Cancelling from the ad view finishes the player and reports "dismiss"; the test then
        // pauses the finishing activity once more.
        view.cancelAd();
        assertTrue(player.isFinishing());
        assertTrue(events.contains("dismiss"));
        controller.pause();
    }

    /** Loads spot frame1 and returns the player's intent. */
    private Intent loadFrame() {
        newAdView("frame1", VmaxAdView.UX_FRAME).loadAd();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTheFrameExtraTheVideoPlaysAndClosingDropsTheQueuedHide() {
        Intent intent = loadFrame();
        // Without "video_frame" the player must still load the same video URL.
        intent.removeExtra("video_frame");
        ActivityController<VastBillBoardFrameActivity> controller = Robolectric.buildActivity(VastBillBoardFrameActivity.class, intent).setup();
        VastBillBoardFrameActivity player = controller.get();
        assertEquals(server.url("/vast_small.mp4"), shadowOf(player.videoView).getVideoURIString());
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // A full teardown right after prepare must leave no message 1 on uiHandler, so no queued
        // hide runs after close.
        controller.pause().stop().destroy();
        assertFalse(((Handler) ReflectionHelpers.getField(player, "uiHandler")).hasMessages(1));
    }

    @Test
    public void closedFromTheWebViewItFinishesWithoutPlaying() {
        // With "from_webview" set, the player finishes during setup and never gives the VideoView
        // a URI.
        Intent intent = loadFrame().putExtra("from_webview", true);
        VastBillBoardFrameActivity player = Robolectric.buildActivity(VastBillBoardFrameActivity.class, intent).setup().get();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player.videoView).getVideoURIString());
    }

    @Test
    public void missingFramesFailTheLoad() {
        // Replaces the shared activity with the frameless one before newAdView, and grants the
        // network-state permission on its application.
        activity = Robolectric.buildActivity(NoFramesActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        newAdView("frame1", VmaxAdView.UX_FRAME).loadAd();
        waitFor(() -> events.contains("fail:Application orientation is Portrait and Portrait Frame is missing"));
        // The frame check must fail before any request reaches the ad server.
        assertEquals(0, server.requests.size());
    }
}
