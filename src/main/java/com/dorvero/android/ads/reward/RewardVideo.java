/*
 * Pairs the wallet that receives the reward with the delegate that decides on the popups and hears
 * the outcome. Both are fixed at construction and are not checked for null.
 */
package com.dorvero.android.ads.reward;

/**
 * A rewarded video set on a VmaxAdView with initRewardedVideo: the wallet the reward goes to and
 * the delegate asked before each popup and told of the video's end.
 */
public class RewardVideo {
    private final WalletElement walletElement;
    private final RewardVideoDelegate delegate;

    public RewardVideo(WalletElement walletElement, RewardVideoDelegate delegate) {
        this.walletElement = walletElement;
        this.delegate = delegate;
    }

    public WalletElement getWalletElement() {
        return walletElement;
    }

    public RewardVideoDelegate getDelegate() {
        return delegate;
    }
}
