/*
 * Feeds VAST markup or URLs to AdSession and checks what its callback returns: an AdObject with
 * the chosen video, or null when no ad can be built. load stores the callback's result and waits
 * on called, so a test that loads twice must clear called in between.
 */
package com.dorvero.android.ads.common.vast.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvero.android.ads.api.VmaxTestSupport;
import com.dorvero.android.ads.common.vast.model.AdObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

/** VAST parsing: wrappers, media choice, documents without an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdSessionTest extends VmaxTestSupport {
    private Object result;
    private boolean called;

    private AdSession load(String markupOrUrl) {
        AdSession session = new AdSession();
        session.loadAd(markupOrUrl, new HashMap<String, String>(), r -> {
            result = r;
            called = true;
        }, null);
        waitFor(() -> called);
        return session;
    }

    @Test
    public void wrapperIsFollowedAndBothDocumentsTrackersKept() {
        // For a wrapper, its impression and start trackers come before the inline document's in
        // each list.
        AdSession session = load(server.url("/vastwrap"));
        assertEquals(server.url("/vast_small.mp4"), ((AdObject) result).getVideoUrl(activity));
        assertEquals(Arrays.asList(server.url("/wrap_imp"), server.url("/vast_imp")), session.getImpressionUrls());
        assertEquals(Arrays.asList(server.url("/wrap_start"), server.url("/vast_start")), session.getTrackingUrls("start"));
        assertEquals(server.url("/landing"), session.getClickThroughUrl());
    }

    @Test
    public void endlessWrapperChainGivesNoAd() {
        // A chain that never reaches an inline ad ends with a null result rather than looping,
        // within waitFor's ten seconds.
        load(server.url("/vastloop"));
        assertNull(result);
    }

    @Test
    public void documentWithoutAdOrUnreadableGivesNoAd() {
        load("<VAST version=\"2.0\"></VAST>");
        assertNull(result);
        called = false;
        load("<VAST><Ad><InLine>");
        assertNull(result);
    }

    @Test
    public void nativeVideoFileUrlIsPlayedAsIs() {
        // A plain video file URL becomes the ad's video without being fetched, so the server
        // records no request.
        load(server.url("/clip.mp4"));
        assertEquals(server.url("/clip.mp4"), ((AdObject) result).getVideoUrl(activity));
        assertEquals(0, server.requests.size());
    }
}
