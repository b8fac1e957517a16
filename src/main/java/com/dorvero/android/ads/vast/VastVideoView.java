/*
 * Wraps every prepared listener set on it, so the MediaPlayer handed to onPrepared is kept for
 * setVolume to use.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The full screen VAST player's video (vv_vast_video): a VideoView that can also set the volume
 * of the player it prepared.
 */
public class VastVideoView extends VideoView {
    private MediaPlayer mediaPlayer;

    public VastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only this wrapper sets mediaPlayer, so setVolume works only after
                // setOnPreparedListener has been called (null is allowed) and the video is
                // prepared.
                mediaPlayer = mp;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    /** 0 mutes, 1 is full volume; no effect before the video is prepared. */
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            // The same value is used for left and right.
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
