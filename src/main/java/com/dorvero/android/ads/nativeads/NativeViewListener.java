/*
 * VmaxNativeMediaView calls exactly one of these, on its first prepare or error, then drops the
 * listener.
 */
package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

/**
 * Told whether a native ad's media view could be made ready for its video.
 */
public interface NativeViewListener {
    void onAttachFailed(String reason);

    void onAttachSuccess(ViewGroup mediaView);
}
