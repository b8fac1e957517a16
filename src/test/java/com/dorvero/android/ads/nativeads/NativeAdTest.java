/*
 * Robolectric tests for native ad spots served by the local ad server from VmaxTestSupport. Each
 * test caches an ad, then checks its fields, the tracker requests the server recorded and the
 * events the SDK reported. cache() and got() are the shared path: cache() blocks until the "cache"
 * event, and got() scans the server's request lines. Video cases register media info or an
 * exception with ShadowMediaPlayer before caching. One case installs a shadow that keeps the
 * surface handed to the player. The timeout case builds its own server, whose second-step URL
 * points at a socket that accepts a connection but never replies.
 */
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
import com.dorvero.android.ads.util.Constants;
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

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import adserver.VmaxAdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends VmaxTestSupport {

    /**
     * Starts caching and waits until the shared event list holds "cache", so the NativeAd returned
     * is the one the view has finished loading.
     */
    private NativeAd cache(VmaxAdView view) {
        view.cacheAd();
        waitFor(() -> events.contains("cache"));
        return view.getNativeAd();
    }

    /**
     * Matches by prefix on "GET " + path, so "/imp1" also matches the same path with a query
     * string, or any longer path that starts the same way.
     */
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
        // Registering the view counts as showing the ad: "present" is expected right after the
        // call, while the impression tracker request arrives later.
        ad.registerViewForInteraction(view, holder, null, null);
        assertTrue(events.contains("present"));
        // A click on the registered holder must reach the ad. "interact" is expected at once, but
        // the /click1 request is sent in the background, hence the wait below.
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
        // One registration must request the impression trackers from both parts of the two-step
        // response.
        waitFor(() -> got("/imp2a") && got("/imp2b"));
    }

    @Test
    public void nativeVideoGetsAMediaViewThatPlaysOnScreen() {
        // The fake player can only prepare this exact data source if media info is registered
        // first: 10000 ms duration, 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(server.url("/vast_small.mp4"))),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VmaxAdView view = newAdView("vastnative", VmaxAdView.UX_NATIVE);
        NativeAd ad = cache(view);
        assertTrue(ad.get("mediaView") instanceof VmaxNativeMediaView);
        // Attaching the media view to the window is what starts playback here; the start and
        // impression beacons are expected only after it.
        activity.setContentView((VmaxNativeMediaView) ad.get("mediaView"));
        waitFor(() -> got("/vast_start") && got("/vast_imp"));
        // the app's onPause/onResume reach the video
        view.onPause();
        waitFor(() -> got("/vast_pause"));
        view.onResume();
        waitFor(() -> got("/vast_resume"));
        // Swapping the content view detaches the media view before the test ends.
        activity.setContentView(new FrameLayout(activity));
    }

    @Test
    public void nativeAdThatIsNotJsonFailsTheCache() {
        newAdView("nativebad", VmaxAdView.UX_NATIVE).cacheAd();
        waitFor(() -> events.contains("cachefail:Failed to load AD"));
        // Clearing the events lets the next wait see only the failure from native3, not the one
        // left over from nativebad.
        events.clear();
        // the same text as the second part of a two-step ad
        newAdView("native3", VmaxAdView.UX_NATIVE).cacheAd();
        waitFor(() -> events.contains("cachefail:Failed to load AD"));
    }

    @Test
    public void nativeSecondPartThatNeverAnswersTimesOut() throws Exception {
        // the second part comes from a host that takes the request and never answers
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The fixture's first-step body for native4 holds only the second-step fetch URL, aimed at
        // the silent socket; the headers file marks the response as native markup.
        File data = Files.createTempDirectory("native-silent").toFile();
        Files.write(new File(data, "native4").toPath(),
                ("{\"VSERV_AD_FETCH_URL\":\"http://127.0.0.1:" + silent.getLocalPort() + "/b\"}").getBytes());
        Files.write(new File(data, "native4.headers").toPath(), "X-VSERV-MARKUP: native".getBytes());
        VmaxAdServer first = new VmaxAdServer(data);
        // Points the SDK at this server so that the newAdView request below gets the fixture.
        Constants.AD_SERVER_URL = first.adUrl();
        ExecutorService accepter = Executors.newSingleThreadExecutor();
        // accept() blocks, so it runs on its own thread; the future completes once the SDK has
        // connected for the second step.
        Future<Socket> request = accepter.submit(silent::accept);
        try {
            newAdView("native4", VmaxAdView.UX_NATIVE).cacheAd();
            waitFor(request::isDone);
            // Advances the paused main looper by 20 s of fake time so that a timeout scheduled on
            // it can fire and report "Timed out".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertTrue(events.contains("cachefail:Timed out"));
        } finally {
            // A socket exists only if accept() returned. The socket, listener, server and executor
            // are all released so the port and thread do not outlast the test.
            if (request.isDone()) {
                request.get().close();
            }
            silent.close();
            first.stop();
            accepter.shutdown();
        }
    }

    /** A player that keeps the surface it is handed. */
    @Implements(MediaPlayer.class)
    public static class SurfaceKeepingShadow extends ShadowMediaPlayer {
        /**
         * The last surface passed to setSurface; null until the view hands one over. The test
         * reads it through Shadow.extract.
         */
        Surface surface;

        /**
         * Stores the surface instead of passing it on to ShadowMediaPlayer, so the test can see
         * which surface a new player received.
         */
        @Implementation
        protected void setSurface(Surface surface) {
            this.surface = surface;
        }
    }

    @Test
    @Config(shadows = SurfaceKeepingShadow.class)
    public void nativeVideoViewStartsWhenPreparedAndAfterAnErrorGetsANewPlayerWithTheSurface() {
        Uri uri = Uri.parse(server.url("/vast_small.mp4"));
        // Registered for the same URI the view will load; without it the shadow cannot prepare the
        // player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VmaxNativeVastView video = new VmaxNativeVastView(activity);
        video.setVideoURI(uri);
        // The view's private player is read by reflection, and its shadow is given a 640x360 video
        // size before playback starts.
        MediaPlayer first = ReflectionHelpers.getField(video, "mediaPlayer");
        ReflectionHelpers.setField(shadowOf(first), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(first), "videoHeight", 360);
        video.start();
        // Idling runs the prepare callback. The test then requires playback, so start() called
        // before preparation must take effect once the player is prepared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());

        // Giving the view a surface texture before the error gives it a surface to pass on to the
        // replacement player.
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // From here on, any call the shadow treats as invalid for the first player's state fails
        // the test, so the error and stop path must not misuse that player.
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video.stopPlayback();
        // stopPlayback must release the first player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Setting the URI again builds a second player, which must have received the surface the
        // view kept from the earlier texture.
        video.setVideoURI(uri);
        MediaPlayer second = ReflectionHelpers.getField(video, "mediaPlayer");
        assertNotNull(((SurfaceKeepingShadow) Shadow.extract(second)).surface);
    }

    @Test
    public void unreachableNativeVideoLeavesTheAdWithoutAMediaView() {
        // An IOException for the video source makes preparation fail. Caching must still succeed,
        // with the title kept and no mediaView.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(server.url("/vast_small.mp4"))),
                new IOException("unreachable"));
        NativeAd ad = cache(newAdView("vastnative", VmaxAdView.UX_NATIVE));
        assertEquals("Replay", ad.get("title"));
        assertNull(ad.get("mediaView"));
    }
}
