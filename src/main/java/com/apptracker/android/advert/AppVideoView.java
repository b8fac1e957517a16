/*
 * Keeps the ad's video state in one VideoView. The controller stores the MediaPlayer here, and
 * onPause and onResume save and restore the play position so a paused ad picks up where it
 * stopped.
 */
package com.apptracker.android.advert;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.apptracker.android.module.AppAd;

/** The ad's video: a VideoView that keeps its MediaPlayer, where it was paused and when it may be skipped. */
public class AppVideoView extends VideoView {

	/**
	 * Held only for callers; nothing in this class reads it.
	 */
	private MediaPlayer mediaPlayer;
	private int lastPausedPosition;
	/**
	 * Read once from the ad when the view is built; a later change to the ad does not reach it.
	 */
	private final int skipAllowTime;

	public AppVideoView(Activity activity, AppAd ad) {
		super(activity);
		skipAllowTime = ad.getAllowSkip();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/** Where playback was paused, in milliseconds. */
	public int getLastPausedPosition() {
		return lastPausedPosition;
	}

	public void setLastPausedPosition(int lastPausedPosition) {
		this.lastPausedPosition = lastPausedPosition;
	}

	/** Seconds after which the video may be skipped. */
	public int getSkipAllowTime() {
		return skipAllowTime;
	}

	public void onPause() {
		// The position is saved before pausing. For example, a pause at 12000 ms makes onResume
		// seek to 12000 before it starts again.
		lastPausedPosition = getCurrentPosition();
		pause();
	}

	public void onResume() {
		seekTo(lastPausedPosition);
		start();
	}
}
