/*
 * Every handle method returns true unless overridden, so all popups show by default; only
 * onRewardVideoCompleted has to be implemented.
 */
package com.dorvero.android.ads.reward;

/**
 * The app's side of a rewarded video. Each handle method is asked before the SDK shows that
 * popup (with the popup's message and title) and returns true to let it show. The texts may
 * hold <rewardAmt> and <currencyName>, filled in when shown.
 */
public abstract class RewardVideoDelegate {
    /**
     * These texts are static and shared by all delegates, so changing one changes it for every
     * rewarded video in the process.
     */
    public static String noFillTitle = "No video";
    public static String noFillMessage = "No video is available right now. Please try later.";
    public static String preTitle = "Free reward";
    public static String preMessage = "Watch a video to earn <rewardAmt> <currencyName>?";
    public static String postTitle = "Reward";
    public static String postMessage = "You earned <rewardAmt> <currencyName>.";
    public static String interruptTitle = "Video interrupted";
    public static String interruptMessage = "Close the video now and lose your reward?";

    public boolean handleNoFillPopup(String message, String title) {
        return true;
    }

    public boolean handleShowPrePopup(String message, String title) {
        return true;
    }

    public boolean handleShowPostPopup(String message, String title) {
        return true;
    }

    /**
     * Unlike the other handle methods, this one is given no message or title.
     */
    public boolean handleImpressionCapPopup() {
        return true;
    }

    public boolean handleAdInterruptedPopup(String message, String title) {
        return true;
    }

    public abstract void onRewardVideoCompleted(long amount);

    public void onRewardVideoInterrupted(String message) {
    }

    public void onRewardVideoPlaybackError(String message) {
    }
}
