package com.dorvero.android.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxTestSupport;
import com.dorvero.android.ads.vast.VmaxNativeVastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends VmaxTestSupport {

    private NativeAd cache(VmaxAdView view) {
        view.cacheAd();
        waitFor(() -> events.contains("cache"));
        return view.getNativeAd();
    }

    private boolean got(String path) {
        for (String request : server.requests) {
            if (request.startsWith("GET " + path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeAdComesWithImagesAndShowingItFiresImpressionsAndClicks() {
        VmaxAdView view = newAdView("native1", VmaxAdView.UX_NATIVE);
        NativeAd ad = cache(view);
        assertEquals("Ball", ad.get("title"));
        assertTrue(ad.get("imageIcon_imageView") instanceof ImageView);

        FrameLayout holder = new FrameLayout(activity);
        ad.registerViewForInteraction(view, holder, null, null);
        assertTrue(events.contains("present"));
        holder.performClick();
        assertTrue(events.contains("interact"));
        waitFor(() -> got("/imp1") && got("/click1"));
    }

    @Test
    public void twoStepNativeAdFetchesTheSecondPartAndKeepsBothTrackers() {
        VmaxAdView view = newAdView("native2", VmaxAdView.UX_NATIVE);
        NativeAd ad = cache(view);
        assertEquals("Stumps", ad.get("title"));
        ad.registerViewForInteraction(view, new FrameLayout(activity), null, null);
        waitFor(() -> got("/imp2a") && got("/imp2b"));
    }

    @Test
    public void nativeVideoGetsAMediaViewThatPlaysOnScreen() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(server.url("/vast_small.mp4"))),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VmaxAdView view = newAdView("vastnative", VmaxAdView.UX_NATIVE);
        NativeAd ad = cache(view);
        assertTrue(ad.get("mediaView") instanceof VmaxNativeMediaView);
        activity.setContentView((VmaxNativeMediaView) ad.get("mediaView"));
        waitFor(() -> got("/vast_start") && got("/vast_imp"));
        // the app's onPause/onResume reach the video
        view.onPause();
        waitFor(() -> got("/vast_pause"));
        view.onResume();
        waitFor(() -> got("/vast_resume"));
        activity.setContentView(new FrameLayout(activity));
    }

    /** A player that keeps the surface it is handed. */
    @Implements(MediaPlayer.class)
    public static class SurfaceKeepingShadow extends ShadowMediaPlayer {
        Surface surface;

        @Implementation
        protected void setSurface(Surface surface) {
            this.surface = surface;
        }
    }

    @Test
    @Config(shadows = SurfaceKeepingShadow.class)
    public void nativeVideoViewStartsWhenPreparedAndAfterAnErrorGetsANewPlayerWithTheSurface() {
        Uri uri = Uri.parse(server.url("/vast_small.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VmaxNativeVastView video = new VmaxNativeVastView(activity);
        video.setVideoURI(uri);
        MediaPlayer first = ReflectionHelpers.getField(video, "mediaPlayer");
        ReflectionHelpers.setField(shadowOf(first), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(first), "videoHeight", 360);
        video.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());

        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video.stopPlayback();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        video.setVideoURI(uri);
        MediaPlayer second = ReflectionHelpers.getField(video, "mediaPlayer");
        assertNotNull(((SurfaceKeepingShadow) Shadow.extract(second)).surface);
    }

    @Test
    public void unreachableNativeVideoLeavesTheAdWithoutAMediaView() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(server.url("/vast_small.mp4"))),
                new IOException("unreachable"));
        NativeAd ad = cache(newAdView("vastnative", VmaxAdView.UX_NATIVE));
        assertEquals("Replay", ad.get("title"));
        assertNull(ad.get("mediaView"));
    }
}
