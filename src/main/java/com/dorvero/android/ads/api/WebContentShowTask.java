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

	WebContentShowTask(VmaxAdView paramVmaxAdView , String fileName)
	{
		super();
		this.adView = paramVmaxAdView;
		this.fileName = fileName;
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject)
	{
		return StorageHelper.cacheValue((String) this.adView.webContent, this.fileName, this.adView.getContext());
	}

	@Override
	protected void onPostExecute(Object paramObject)
	{
		DiskCache paramObjectlastDiskCache = (DiskCache)paramObject;
		// A null cache skips both loading and showing, with no failure reported.
		if (paramObjectlastDiskCache != null) {
			try
			{
				if (this.adView.loadingWebView != null)
				{
					this.adView.loadingWebView.loadUrl("file://" + paramObjectlastDiskCache.get(this.fileName));
					this.adView.showWebViewAd();
				}
			}
			catch (Exception localException)
			{

			}
		}
	}
}
