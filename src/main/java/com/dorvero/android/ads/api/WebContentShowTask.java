/*
 * Writes the ad view's web content to a disk cache on a background thread, then loads the cached
 * file into the loading web view and shows the ad. doInBackground returns the cache that
 * onPostExecute receives, and the same file name both stores and looks up the entry.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.DiskCache;
import com.dorvero.android.ads.util.StorageHelper;

/**
 * Same caching as WebContentLoadTask, but it always calls showWebViewAd after loading, whatever the UX
 * type.
 */
final class WebContentShowTask extends BackgroundTask
{
	private VmaxAdView adView;
	private String fileName;

	WebContentShowTask(VmaxAdView adView, String fileName)
	{
		super();
		this.adView = adView;
		this.fileName = fileName;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return StorageHelper.cacheValue((String) this.adView.webContent, this.fileName, this.adView.getContext());
	}

	@Override
	protected void onPostExecute(Object result)
	{
		DiskCache diskCache = (DiskCache)result;
		// A null cache skips both loading and showing, with no failure reported.
		if (diskCache != null) {
			try
			{
				if (this.adView.loadingWebView != null)
				{
					// The ad is shown right after the load is started, without waiting for the
					// page to finish.
					this.adView.loadingWebView.loadUrl("file://" + diskCache.get(this.fileName));
					this.adView.showWebViewAd();
				}
			}
			catch (Exception e)
			{

			}
		}
	}
}
