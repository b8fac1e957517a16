/*
 * Shows HTML ad content through a file. The background step writes the view's webContent to a
 * cache file, and the main-thread step loads that file into loadingWebView. For load requests that
 * are not banners, it then shows the ad. If the cache step fails, the load fails.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.DiskCache;
import com.dorvero.android.ads.util.StorageHelper;

/**
 * Writes webContent to a cache file off the main thread, then loads that file into loadingWebView.
 */
final class WebContentLoadTask extends BackgroundTask
{
	private VmaxAdView adView;
	private String fileName;

	WebContentLoadTask(VmaxAdView adView, String fileName)
	{
		super();
		this.adView = adView;
		this.fileName = fileName;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// webContent must be a String here; any other type throws ClassCastException.
		return StorageHelper.cacheValue((String) this.adView.webContent, this.fileName, this.adView.getContext());
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The cast relies on cacheValue returning a DiskCache or null.
		DiskCache diskCache = (DiskCache)result;
		// A null cache means nothing is loaded or shown, and the load fails.
		if (diskCache != null) {
			try
			{
				if (this.adView.loadingWebView != null)
				{
					// The cached path is turned into a file URL, so the WebView reads the content
					// from disk.
					this.adView.loadingWebView.loadUrl("file://" + diskCache.get(this.fileName));
					// Banners and non-load requests stop after loading; only other load requests
					// call showAd.
					if ((this.adView.uxType == VmaxAdView.UX_BANNER) || (!this.adView.isLoadRequest)) {
						return;
					}
					this.adView.showAd();

				}
			}
			catch (Exception e) {}
		} else {
			this.adView.didFailedToLoadAd("Failed to load AD");
		}
	}

}
