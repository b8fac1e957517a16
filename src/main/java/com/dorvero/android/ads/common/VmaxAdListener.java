package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;

/**
 * Define an instance to be notified on various ad lifecycle events. This class
 * is an abstract class and methods of this class need to be overridden to
 * receive the callback of the events .
 * 
 * @see VmaxAdView
 */
public abstract class VmaxAdListener {

    /**
     * This method will be called when an Ad is successfully Fetched.
     * 
     * @param view
     *            View object for which the Listener is set.
     */
    public abstract void adViewDidLoadAd(VmaxAdView view);
    
    /**
     * Caching counterpart of adViewDidLoadAd; receives the view the listener is set on.
     */
    public abstract void adViewDidCacheAd(VmaxAdView view);
    /**
     * This method will be called when there is an error or Ad cannot be
     * fetched.
     * 
     * @param error
     *            The error message.
     */
    public abstract VmaxAdView didFailedToLoadAd(String error);
    /**
     * Caching counterpart of didFailedToLoadAd. Like it, this takes only the error text, with no
     * view, and returns a VmaxAdView.
     */
    public abstract VmaxAdView didFailedToCacheAd(String error);
    /**
     * This method will be called before showing an Ad.
     * 
     * @param view
     *            View object for which the Listener is set.
     */
    public abstract void willPresentAd(VmaxAdView view);

    /**
     * This method will be called before dismissing the Ad.
     * 
     * @param view
     *            View object for which the Listener is set.
     */
    public abstract void willDismissAd(VmaxAdView view);

    /**
     * This method will be called before the View moves out of around, like
     * dialing a Number , displaying Pre-Installed web view etc...
     */
    public void willLeaveApp(VmaxAdView view) {

    }

    /**
     * This method will be called when an Ad is clicked.
     * 
     * @param view
     *            View object for which the Listener is set.
     */
    public abstract void didInteractWithAd(VmaxAdView view);

    /**
     * This method will be called when an Ad is expanded.
     */
    public abstract void onAdExpand();

    /**
     * This method will be called when an Ad is collapsed.
     */
    public abstract void onAdCollapsed();

    /**
     * Reports video playback state: whether it is paused, plus the current and total positions as
     * the caller passes them.
     */
    public abstract void onVideoView(boolean paused,int current,int total);
}
