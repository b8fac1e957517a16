/*
 * Handles a successful recommended-ad response. A non-blank body marks the loader as direct
 * native, is wrapped in an AdSelector, and is passed trimmed to the callback. A null or blank body
 * is reported as "No Ad in Inventory".
 */
package com.dorvero.android.ads.common;

import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.network.NetworkCallbacks;

import java.util.Map;

final class RecommendResponseListener implements NetworkCallbacks.ResponseListener { 
	private AdLoader2 loader ;
	
	
	
	RecommendResponseListener(AdLoader2 loader,AdContainer.ResultCallback callback ,VmaxAdView adView) {
		this.loader = loader;
		this.adView = adView ; 
		this.callback = callback ;
	}

	private AdContainer.ResultCallback callback ; 
	
	private VmaxAdView adView ; 
	

	@Override
	public final void onSuccess(Object result, Map responseHeaders) {
		 // When the body is non-blank, responseHeaders must be non-null, since it is logged and
		 // read by AdSelector; there is no try block, so exceptions reach the caller.
		 String response = (String) result;
		/*
		 * Recommended Native Ad
		 */
		if (response != null && !response.trim().equals("")) {

			Log.d("vmax", "Recommend AD Response headers = "
					+ responseHeaders.toString());
			Log.d("vmax", "Recommend AD Response  = " + response);
			Log.i("vmax", "Acme Recommended Native Ad");
			// Native Ad
			loader.nativeAd = true;
			loader.mediation = false;
			loader.adContent = new AdSelector(response.trim(),
					responseHeaders, callback, adView);
			callback.onResult(response.trim());
		} else {
			// Reports to the loader's view, not to the view given to this listener.
			loader.adView.didFailedToLoadAd("No Ad in Inventory"); 
		}

	}

	
	

}
