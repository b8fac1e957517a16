/*
 * Runs ad spots whose server answer hands the ad to a mediation partner and checks what reaches
 * the app: native ads bound into the partner SDK's ad views, requests the partner side sends to
 * the local server, and fallback and failure for interstitials. Native spots are cached first and
 * then registered into a FrameLayout holder, whose tag picks the layout. The partner view ends up
 * as the holder's first child.
 */
package com.dorvero.android.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxTestSupport;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationTest extends VmaxTestSupport {

    @Test
    public void nativeMediationShowsThePartnersAdAndFiresMediationImpressions() {
        VmaxAdView view = newAdView("gadsnative", VmaxAdView.UX_NATIVE);
        view.cacheAd();
        waitFor(() -> events.contains("cache"));
        NativeAd ad = view.getNativeAd();
        assertEquals("Cricket bats", ad.get("title"));

        FrameLayout holder = new FrameLayout(activity);
        holder.setTag("Infeed");
        // Registering puts a NativeContentAdView into the holder as child 0, with the title bound
        // to the vmax_tv_title view and the adChoiceView entry holding that same kind of view.
        ad.registerViewForInteraction(view, holder, null, null);
        NativeContentAdView shown = (NativeContentAdView) holder.getChildAt(0);
        TextView title = shown.findViewById(activity.getResources().getIdentifier("vmax_tv_title", "id", activity.getPackageName()));
        assertEquals("Cricket bats", title.getText().toString());
        assertEquals(ad.get("adChoiceView").getClass(), NativeContentAdView.class);
        assertTrue(events.contains("present"));
        // Showing the partner ad sends a mediation impression, which the local server records as a
        // GET /gads_imp request.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /gads_imp")));
    }

    /** The partner's ad that the ad view shown in a holder with this tag is bound to. */
    private com.google.android.gms.ads.formats.NativeAd boundIn(String tag, String adSpotId) {
        // events is cleared so the wait for cache below belongs to this view.
        events.clear();
        VmaxAdView view = newAdView(adSpotId, VmaxAdView.UX_NATIVE);
        view.cacheAd();
        waitFor(() -> events.contains("cache"));
        FrameLayout holder = new FrameLayout(activity);
        holder.setTag(tag);
        view.getNativeAd().registerViewForInteraction(view, holder, null, null);
        return ((NativeAdView) holder.getChildAt(0)).nativeAd;
    }

    @Test
    public void eachNativeFormatIsBoundToAnAdViewOfItsOwnFormat() {
        // An Infeed holder with an app install spot and a ContentStream holder with a content spot
        // each get the matching partner ad type.
        assertTrue(boundIn("Infeed", "gadsinstall") instanceof NativeAppInstallAd);
        assertTrue(boundIn("ContentStream", "gadsnative") instanceof NativeContentAd);
    }

    @Test
    public void expressAdRequestCarriesTheKeywordAndTestDevices() {
        VmaxAdView view = newAdView("gadsexpress", VmaxAdView.UX_NATIVE);
        view.setKeyword("cricket");
        view.setTestDevices(VmaxAdView.TEST_via_ID_FROM_NETWORKS, "bat-phone");
        view.cacheAd();
        waitFor(() -> events.contains("cache"));
        // The keyword and the single test device id reach the partner request as exactly this
        // query string.
        assertTrue(server.requests.contains("GET /gads_content?keyword=cricket&testDevice=bat-phone"));
    }

    @Test
    public void failedPartnersFallBackThenShowTheBackupCreative() {
        VmaxAdView view = newAdView("med1", VmaxAdView.UX_INTERSTITIAL);
        view.loadAd();
        // present shows that, after the partners failed, a creative was still shown.
        waitFor(() -> events.contains("present"));
    }

    @Test
    public void failedPartnerWithoutFallbackOrBackupIsNoAd() {
        newAdView("gadsnone", VmaxAdView.UX_INTERSTITIAL).loadAd();
        // With no fallback or backup, the listener gets the mediation path's own no-fill text,
        // which differs in case from the plain no-fill failure.
        waitFor(() -> events.contains("fail:No ad in inventory"));
    }
}
