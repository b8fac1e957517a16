/*
 * Handles a successful ad-server response. It first stores two header values, then picks one ad
 * type from the headers and body and records the result on the shared AdLoader2. Mediation
 * responses get an AdSelector and a null result. Direct native ads get an AdSelector and the
 * trimmed body. HTML markup, or any other non-empty body, gets an HtmlAdContent that is
 * initialised at once. VAST gets a new AdSession cached under the adspot id, which then loads the
 * markup. An empty result or any exception is reported to the loader's view as "No Ad in
 * Inventory".
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.html.content.HtmlAdContent;
import com.dorvero.android.ads.common.vast.session.AdCacheManager;
import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.network.NetworkCallbacks;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.HashMap;
import java.util.Map;

/**
 * this class is listener for successful ad-server calls
 */
final class AdResponseListener implements NetworkCallbacks.ResponseListener{
	/**
	 * The AdLoader2 that created this listener; the branches below write its public fields.
	 */
	private AdLoader2 loader;
	AdResponseListener(AdLoader2 loader,VmaxAdView ad , AdContainer.ResultCallback listnr) {
	        this.loader = loader;
	        this.adView = ad ; 
	        this.callback = listnr ; 
	        
	}
	private AdContainer.ResultCallback callback ; 
	
	private VmaxAdView adView ; 
	

    @Override
    public final void onSuccess(Object result, @SuppressWarnings("rawtypes") Map responseHeaders) {
        // result must be a String or null; any other type makes this cast throw before the try
        // block is reached.
        final String response = (String) result;

        // With a null body or null headers nothing happens: there is no callback and no failure
        // report.
        if (response != null && responseHeaders != null) {
            try {
                Log.d("vmax", "Response headers = "
                        + responseHeaders.toString());
                Log.d("vmax", "Response  = ");
                if (response != null) {
                    Utility.longInfo(response);
                }
              
                // run is called directly, so the header value is written on this thread before the
                // ad type is chosen.
                if (responseHeaders.containsKey("X-VSERV-UNIVERSAL")) {
                	
                	new UniversalAdRunnable(this.loader, adView.getContext(), responseHeaders).run();
                }

				// The value is stored in the private preferences file "vser_app_preference" under
				// its own header name; an empty value is stored as "blank_header". commit writes
				// synchronously.
				if (responseHeaders.containsKey("X-VSERV-STORE")) {
					SharedPreferences sPreferences = adView.getContext().getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE);
					String temp = null;
					SharedPreferences.Editor editor = sPreferences.edit();
					temp = TextUtils.isEmpty((CharSequence) responseHeaders.get("X-VSERV-STORE")) ? "blank_header" : (String)responseHeaders.get("X-VSERV-STORE");
					editor.putString("X-VSERV-STORE", temp);
					editor.commit();
				}

                // Order matters here. Mediation with native markup is tested first, so it sets
                // nativeAd true, and any other mediated response falls to the next branch. Both
                // mediation branches keep the body, headers and callback on the loader.
                if (responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && (responseHeaders.containsKey("X-VSERV-MARKUP")
                                && !TextUtils.isEmpty((CharSequence) responseHeaders
                                        .get("X-VSERV-MARKUP")) && responseHeaders
                                .get("X-VSERV-MARKUP").equals("native"))) {
                    Log.d("vmax", "Vmax Mediation Native AD.");
                    loader.mediation = true;
                    loader.nativeAd = true;
                    loader.responseBody = response.trim();
                    loader.responseHeaders = responseHeaders;
                    loader.listener = callback;
                    loader.adContent = new AdSelector(response.trim(), responseHeaders, callback, adView);
                    // The callback gets null, not the body; the body stays on loader.responseBody
                    // for the mediation path.
                    callback.onResult(null);
                } else if (responseHeaders.containsKey("X-VSERV-MEDIATION")) {
                    Log.d("vmax", "Vmax Mediation AD");
                    // For Mediation Ads
                    loader.mediation = true;
                    loader.nativeAd = false;
                    loader.responseBody = response.trim();
                    loader.responseHeaders = responseHeaders;
                    loader.listener = callback;
                    loader.adContent = new AdSelector(response.trim(), responseHeaders, callback, adView);
                    callback.onResult(null);
                } else if (responseHeaders.containsKey("X-VSERV-MARKUP")
                        && !TextUtils.isEmpty((CharSequence) responseHeaders
                                .get("X-VSERV-MARKUP"))
                        && responseHeaders.get("X-VSERV-MARKUP").equals("native")
                        && !responseHeaders.containsKey("X-VSERV-MEDIATION")
						&& !TextUtils.isEmpty(response)) {
                    // Reached only without the mediation header and with a non-empty body.
                    Log.i("vmax", "Vmax Native Ad");
                    
                    // Catches bodies made only of whitespace, which pass the isEmpty check above.
                    // For example, "  " is reported as "No Ad in Inventory".
                    if(response.trim() != null && !response.trim().equals("")){
                    	loader.nativeAd = true;
                    	loader.mediation = false;
                    	loader.adContent = new AdSelector(response.trim(),responseHeaders, callback, adView);
                    	// Unlike the mediation branches, the callback receives the trimmed body.
                    	callback.onResult(response.trim());
                    }else{
                    	loader.adView.didFailedToLoadAd("No Ad in Inventory");
                    }
                    

                } else if (AdLoader2.isHtmlMarkup(responseHeaders)
                        && !responseHeaders.containsKey("X-VSERV-MEDIATION")
						&& !TextUtils.isEmpty(response)) {
                    // "html" or "xhtml" markup; initialize(true) runs right after construction.
                    Log.i("vmax", "Vmax Mraid or HTML Ad");
                    loader.mediation = false;
                    loader.nativeAd = false;
                    loader.adContent = new HtmlAdContent(response.trim(),
                            responseHeaders, callback, adView);
                    ((HtmlAdContent) loader.adContent).initialize(true);
                } else if (!responseHeaders.containsKey("X-VSERV-MEDIATION")
                        && AdLoader2.isVastMarkup(responseHeaders)
						&& !TextUtils.isEmpty(response)) {
                    Log.i("vmax", "Vmax Vast Ad");
                    loader.mediation = false;
                    loader.nativeAd = false;
					
                    // Only the exact value "1" keeps a VmaxVastAd with the untrimmed markup on the
                    // view; any other value, or no header, sets it to null.
                    if (responseHeaders.containsKey("X-VSERV-ALLOW-EXTRACTION")) {
                        String extackStatus = (String) responseHeaders.get("X-VSERV-ALLOW-EXTRACTION");
						if (extackStatus.equals("1")) {
                            VmaxVastAd objVastAd = new VmaxVastAd();
                            objVastAd.setVastMarkup(response);
                            adView.setVastAD(objVastAd);
                        } else {
                            adView.setVastAD(null);
                        }
                    } else {
                        adView.setVastAD(null);
                    }

                    // Reuses the cache's map if it has one. put replaces any earlier session for
                    // the same adspot id, so only the newest VAST ad per adspot stays cached.
                    AdCacheManager fm = AdCacheManager.getCache();
                    HashMap<String, AdSession> tempMap = (fm.getVastAds() == null ? new HashMap<String, AdSession>()
                            : fm.getVastAds());
                    AdSession session = new AdSession();
                    tempMap.put(loader.adspotId, session);
                    fm.setVastAds(tempMap);
                    // Reads back the session just stored; it then loads the untrimmed response.
                    loader.adContent = fm.getVastAds().get(loader.adspotId);

                    ((AdSession) loader.adContent).loadAd(
                            response, responseHeaders, callback, adView);
					
                } else if (!TextUtils.isEmpty(response)) {
                    // Fallback for any non-empty body that matched none of the branches above,
                    // including an unknown markup value; it is rendered as HTML.
                    Log.i("vmax", "Vmax HTML Ad");
                    loader.mediation = false;
                    loader.nativeAd = false;
                    loader.adContent = new HtmlAdContent(response.trim(),
                            responseHeaders, callback, adView);
                    ((HtmlAdContent) loader.adContent).initialize(true);
                } else if(loader.adView != null) {
                	// An empty body that matched nothing is reported only when the loader has a
                	// view.
                	loader.adView.didFailedToLoadAd("No Ad in Inventory");
                }

            } catch (Exception e) {
                // Any exception in the branches above is logged and reported as an empty inventory.
                Log.e("vmax", "Ad response not handled", e);
                if(loader.adView != null) {
                	loader.adView.didFailedToLoadAd("No Ad in Inventory");
                }
            }

        }

    }

}
