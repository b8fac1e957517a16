package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.common.AdContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the ad server result. The response is parsed directly only when the configured UX type
 * matches this view. Otherwise only inline banners and native requests go on, and any other type
 * fails the load.
 */
final class AdResultHandler implements AdContainer.ResultCallback {
	final VmaxAdView adView;

	AdResultHandler(VmaxAdView paramVmaxAdView) {
		this.adView = paramVmaxAdView;
	}

	@Override
	public void onResult(Object paramObject)
	{
		this.adView.parseRewardConfig();
		if (this.adView.getAdConfig().getUxType() == this.adView.uxType)
		{
			this.adView.processAdContent(paramObject);
		}
		else
		{
			if ((this.adView.uxType == VmaxAdView.UX_BANNER) && (this.adView.isInlineDisplay))
			{
				Log.d("vmax", "Inline Display Ad ");
				this.adView.processAdContent(paramObject);
			}
			else
			{
				if ((this.adView.uxType == VmaxAdView.UX_NATIVE) && (this.adView.adRequest.nativeAd))
				{
					Log.d("vmax", "Native ad ");
					if (this.adView.adRequest.mediation)
					{
						// For mediation, the stored mediation response is rendered instead of
						// paramObject. If there is none, the load fails.
						if (this.adView.getAdConfig().getMediation() != null)
						{
							this.adView.mAdState = this.adView.AD_MEDIATION;
							this.adView.requestAd(this.adView.getAdConfig().getMediation().toString());
						}
						else
						{
							this.adView.mAdState = this.adView.AD_LOAD_FAILED;
							this.adView.didFailedToLoadAd("Failed to load AD");
						}
					}
					else
					{
						try
						{
							JSONObject localJSONObject1 = new JSONObject(paramObject + "");
							// A VSERV_AD_FETCH_URL key means the ad comes from a second request.
							// Trackers are taken from this first response.
							if (localJSONObject1.has("VSERV_AD_FETCH_URL")) {
								try
								{
									if (localJSONObject1.has("impTrackers")) {
										try
										{
											this.adView.impTrackers = localJSONObject1.getJSONArray("impTrackers");
										}
										catch (JSONException localJSONException3)
										{
											localJSONException3.printStackTrace();
										}
									}
									if (localJSONObject1.has("clickTrackers")) {
										try
										{
											this.adView.clickTrackers = localJSONObject1.getJSONArray("clickTrackers");
										}
										catch (JSONException localJSONException2)
										{
											localJSONException2.printStackTrace();
										}
									}
									// An empty fetch URL fails the load.
									if ((localJSONObject1.getString("VSERV_AD_FETCH_URL") != null) && (!localJSONObject1.getString("VSERV_AD_FETCH_URL").equals("")))
									{
										String str = localJSONObject1.getString("VSERV_AD_FETCH_URL");
										this.adView.adRequest.loadRecommendedAd(str, new AdContainer.ResultCallback()
										{
											@Override
											public void onResult(Object paramObject)
											{
												try
												{
													JSONObject localJSONObject = new JSONObject(paramObject + "");
													// isRecommendedNative is set only after the second
													// response parses as JSON.
													adView.isRecommendedNative = true;
													adView.processRecommendedNativeAd(localJSONObject, localJSONObject);
												}
												catch (JSONException localJSONException)
												{
													localJSONException.printStackTrace();
													adView.mAdState = adView.AD_LOAD_FAILED;
													adView.didFailedToLoadAd("Failed to load AD");
												}
											}
										}, this.adView);
									}
									else
									{
										this.adView.mAdState = this.adView.AD_LOAD_FAILED;
										this.adView.didFailedToLoadAd("Failed to load AD");
									}
								}
								catch (Exception localException4)
								{
									localException4.printStackTrace();
								}
							}
							else
							{
								// Without a fetch URL, the first response itself is the native ad.
								this.adView.isRecommendedNative = false;
								this.adView.processRecommendedNativeAd(localJSONObject1, localJSONObject1);
							}
						}
						catch (Exception localException5)
						{
							localException5.printStackTrace();
							this.adView.mAdState = this.adView.AD_LOAD_FAILED;
							this.adView.didFailedToLoadAd("Failed to load AD");
						}
					}
				}
				else
				{
					this.adView.mAdState = this.adView.AD_LOAD_FAILED;
					this.adView.didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
				}
			}
		}
	}
}
