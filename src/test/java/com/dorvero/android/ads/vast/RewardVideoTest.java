/*
 * Robolectric tests for rewarded interstitial videos. Before each test a RewardVideo is built
 * around a "coins" wallet and a delegate that records completion and interruption in told. The
 * load helper attaches it to an ad view and loads a spot. The flow is a pre-popup, a started
 * VastBillBoardActivity whose playback callbacks are driven by hand, and then either coins paid
 * into the "vmax_wallet" preferences or a forfeit. Daily capping is driven through the spot's own
 * shared preferences, which hold a date, a count done and a limit.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxTestSupport;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.reward.WalletElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest extends VmaxTestSupport {
    /**
     * Written by the delegate and read by the assertions; a copy-on-write list allows the two to
     * run on different threads.
     */
    private final List<String> told = new CopyOnWriteArrayList<String>();
    private RewardVideo reward;

    @Before
    public void rewardVideo() {
        // JUnit runs the base class's @Before methods first, so activity already exists when the
        // wallet is built.
        reward = new RewardVideo(new WalletElement(activity, "coins", 0), new RewardVideoDelegate() {
            public void onRewardVideoCompleted(long amount) { told.add("completed:" + amount); }
            public void onRewardVideoInterrupted(String message) { told.add("interrupted"); }
        });
    }

    /**
     * The reward is attached to the interstitial view before the load starts.
     */
    private VmaxAdView load(String spot) {
        VmaxAdView view = newAdView(spot, VmaxAdView.UX_INTERSTITIAL);
        view.initRewardedVideo(reward);
        view.loadAd();
        return view;
    }

    /**
     * Waits for an alert dialog, takes it, then resets the shadow so that the next wait does not
     * return the same dialog.
     */
    private AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Answers the pre-popup with Yes and starts the player it opens. */
    private VastBillBoardActivity acceptAndPlay(VmaxAdView view) throws Exception {
        AlertDialog pre = waitForDialog();
        assertEquals("Watch a video to earn 10 coins?", shadowOf(pre).getMessage());
        // Clicking Yes makes the SDK start the player through the main looper; idling lets that
        // run before the intent is read.
        pre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent.getStringExtra("video_reward_header"));
        VastBillBoardActivity player = Robolectric.buildActivity(VastBillBoardActivity.class, intent).setup().get();
        // A player prepared with 10 s of media is handed to the prepared listener, standing in for
        // the system preparing the video.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(VastVideoTest.preparedPlayer(server.url("/vast_small.mp4")));
        return player;
    }

    private long balance() {
        return activity.getSharedPreferences("vmax_wallet", Context.MODE_PRIVATE).getLong("coins", 0);
    }

    /**
     * Formats the date daysAgo days back as yyyyMMdd, the form stored as impression_capping_date;
     * 86400000 ms is one day, so today(1) is yesterday.
     */
    private String today(int daysAgo) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void completedVideoPaysTheWalletThenTheDailyCapEndsLoads() throws Exception {
        VastBillBoardActivity player = acceptAndPlay(load("reward1"));
        // Completing the video and then closing is what pays: a balance of 10, the delegate told
        // 10, and a confirmation dialog.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(VastVideoTest.preparedPlayer(server.url("/vast_small.mp4")));
        player.closeButton.performClick();
        assertEquals(10, balance());
        assertEquals("[completed:10]", told.toString());
        assertEquals("You earned 10 coins.", shadowOf(waitForDialog()).getMessage());

        // After one paid view, the next load of the same spot must fail with the daily-limit
        // error; clearing events first makes that failure the first event.
        events.clear();
        load("reward1");
        waitFor(() -> !events.isEmpty());
        assertEquals("fail:Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video", events.get(0));
    }

    @Test
    public void dailyCapCountsTodayOnlyAndHoldsPastTheLimit() {
        // The stored date is yesterday, so the count of 5 against a limit of 1 is stale and the
        // load must still reach the server.
        activity.getSharedPreferences("reward1", Context.MODE_PRIVATE).edit().putString("impression_capping_date", today(1))
                .putLong("impression_done_count", 5).putLong("max_impression_capping", 1).commit();
        load("reward1");
        waitFor(() -> adRequest("reward1") != null);

        events.clear();
        // The date is now today and the count of 3 is already past the limit of 2; the cap must
        // hold when the count exceeds the limit, not only when it equals it.
        activity.getSharedPreferences("reward1", Context.MODE_PRIVATE).edit().putString("impression_capping_date", today(0))
                .putLong("impression_done_count", 3).putLong("max_impression_capping", 2).commit();
        load("reward1");
        waitFor(() -> events.contains("fail:Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video"));
    }

    @Test
    public void closingEarlyAsksAndSkipForfeitsTheReward() throws Exception {
        VastBillBoardActivity player = acceptAndPlay(load("reward1"));
        // Advances fake time by 6 s so the close button acts; closing before the video ends must
        // bring up the interrupt dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        player.closeButton.performClick();
        AlertDialog interrupted = waitForDialog();
        assertEquals(RewardVideoDelegate.interruptMessage, shadowOf(interrupted).getMessage());
        // The negative button skips, which finishes the player without paying and tells the
        // delegate the video was interrupted.
        interrupted.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals(0, balance());
        assertTrue(told.contains("interrupted"));
    }

    @Test
    public void noAdShowsTheNoFillPopup() {
        // A spot with no ad shows the no-fill popup, reports the failure and starts no player.
        load("rewardnofill");
        assertEquals(RewardVideoDelegate.noFillMessage, shadowOf(waitForDialog()).getMessage());
        assertTrue(events.contains("fail:No ad in inventory"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
