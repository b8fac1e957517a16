/*
 * Finishes a native video ad after VAST parsing. When the result has a video URL, it builds a
 * VmaxNativeMediaView, and that view's attach callbacks create the NativeAd. Otherwise it creates
 * the NativeAd at once without media. Each path sets the ad listener and then calls markAdCached.
 */
package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.ViewGroup;

import com.dorvero.android.ads.common.AdContainer;
import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;

import org.json.JSONException;

/**
 * After VAST parsing, tries to build a media view from the video URL. Every path ends by creating
 * nativeAd and calling markAdCached.
 */
final class NativeVideoResultHandler implements AdContainer.ResultCallback
{
	final VmaxAdView.NativeImageLoader loader;

	NativeVideoResultHandler(VmaxAdView.NativeImageLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void onResult(Object result)
	{
		Log.i("vmax", "Native Vast video parsed : ");
		// A null result or a missing video URL falls through to a plain native ad without media.
		if ((result != null) && (((AdObject)result).getVideoUrl(loader.adView.getContext()) != null))
		{
			Log.d("vmax", "Native Vast video url: " + ((AdObject)result).getVideoUrl(loader.adView.getContext()));
			// The flag is reset before the new view is built, so an earlier attach cannot block
			// the fallback below.
			loader.adView.mediaViewAttached = false;
			loader.adView.nativeMediaView = new VmaxNativeMediaView(VmaxAdView.context, ((AdObject)result).getVideoUrl(loader.adView.getContext()), loader.adView, loader.adView.adSpotId, new NativeViewListener()
			{
				@Override
				public void onAttachFailed(String reason)
				{
					Log.i("vmax", "Could not load VmaxNativeMediaView");
					// If an attach already succeeded, mediaViewAttached is true, so a later failure
					// keeps the existing media ad.
					if (!loader.adView.mediaViewAttached)
					{
						loader.adView.nativeMediaView = null;
						loader.adView.nativeAd = new NativeAd(loader.adView.nativeAdObject, VmaxAdView.context);
						loader.adView.nativeAd.setAdListener(loader.adView.adListener);
						loader.adView.markAdCached();
					}
				}

				@Override
				public void onAttachSuccess(ViewGroup mediaView)
				{
					Log.i("vmax", "VmaxNativeMediaView loaded");
					try
					{
						// The media view is stored only when both the object and the view exist.
						// Without them, the ad is built without media.
						if ((loader.adView.nativeAdObject != null) && (loader.adView.nativeMediaView != null))
						{
							loader.adView.nativeAdObject.put("mediaView", loader.adView.nativeMediaView);
							// Marks success so that a later onAttachFailed will not replace this
							// ad.
							loader.adView.mediaViewAttached = true;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Runs even when mediaView could not be stored, so the ad is cached without
					// it.
					loader.adView.nativeAd = new NativeAd(loader.adView.nativeAdObject, VmaxAdView.context);
					loader.adView.nativeAd.setAdListener(loader.adView.adListener);
					loader.adView.markAdCached();
				}
			});
			return;
		}
		Log.i("vmax", "Native Vast video could not be parsed : ");
		// The media view is cleared so that no earlier view is kept with a plain ad.
		loader.adView.nativeMediaView = null;
		loader.adView.nativeAd = new NativeAd(loader.adView.nativeAdObject, VmaxAdView.context);
		loader.adView.nativeAd.setAdListener(loader.adView.adListener);
		loader.adView.markAdCached();
	}
}
