/*
 * Adds no behaviour of its own; the framed layout gets its own type, and the volume control is
 * inherited.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framed VAST player's video (vv_vast_video in vmax_vast_bilboard_layout_frame); it keeps
 * the video's aspect inside the frame's window, which the layout's margins leave free.
 */
public class VastVideoViewFrame extends VastVideoView {
    public VastVideoViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
