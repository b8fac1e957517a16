/*
 * Receives the ad server's result for a VmaxAdView and decides how to handle it. The reward config
 * is parsed first. A response whose UX type matches the view goes to processAdContent. A native
 * request goes either to mediation, to a second fetch through VSERV_AD_FETCH_URL, or straight to
 * processRecommendedNativeAd. Each failure path sets mAdState to AD_LOAD_FAILED before calling
 * didFailedToLoadAd.
 */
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

	AdResultHandler(VmaxAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onResult(Object result)
	{
		// This runs for every result, before any UX type check.
		this.adView.parseRewardConfig();
		// The type the server configured is compared with the type this view was created for.
		if (this.adView.getAdConfig().getUxType() == this.adView.uxType)
		{
			this.adView.processAdContent(result);
		}
		else
		{
			if ((this.adView.uxType == VmaxAdView.UX_BANNER) && (this.adView.isInlineDisplay))
			{
				Log.d("vmax", "Inline Display Ad ");
				this.adView.processAdContent(result);
			}
			else
			{
				// The native branch also requires that the request asked for a native ad.
				if ((this.adView.uxType == VmaxAdView.UX_NATIVE) && (this.adView.adRequest.nativeAd))
				{
					Log.d("vmax", "Native ad ");
					if (this.adView.adRequest.mediation)
					{
						// For mediation, the stored mediation response is rendered instead of
						// result. If there is none, the load fails.
						if (this.adView.getAdConfig().getMediation() != null)
						{
							this.adView.mAdState = this.adView.AD_MEDIATION;
							// The stored mediation JSON is passed to requestAd as a string, and
							// result is not used.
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
							// Appending "" turns a null result into the text "null". That is not a
							// JSON object, so the outer catch fails the load.
							JSONObject json = new JSONObject(result + "");
							// A VSERV_AD_FETCH_URL key means the ad comes from a second request.
							// Trackers are taken from this first response.
							if (json.has("VSERV_AD_FETCH_URL")) {
								try
								{
									if (json.has("impTrackers")) {
										try
										{
											// Trackers are saved on the view before the second
											// request, so they stay in place whatever that request
											// returns.
											this.adView.impTrackers = json.getJSONArray("impTrackers");
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
									if (json.has("clickTrackers")) {
										try
										{
											this.adView.clickTrackers = json.getJSONArray("clickTrackers");
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
									// An empty fetch URL fails the load.
									if ((json.getString("VSERV_AD_FETCH_URL") != null) && (!json.getString("VSERV_AD_FETCH_URL").equals("")))
									{
										String fetchUrl = json.getString("VSERV_AD_FETCH_URL");
										// The view is passed along with the callback, and the
										// second response arrives in the callback below.
										this.adView.adRequest.loadRecommendedAd(fetchUrl, new AdContainer.ResultCallback()
										{
											@Override
											public void onResult(Object fetchedAd)
											{
												try
												{
													JSONObject fetchedJson = new JSONObject(fetchedAd + "");
													// isRecommendedNative is set only after the second
													// response parses as JSON.
													adView.isRecommendedNative = true;
													// The same parsed object is passed as both
													// arguments.
													adView.processRecommendedNativeAd(fetchedJson, fetchedJson);
												}
												catch (JSONException e)
												{
													e.printStackTrace();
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
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								// Without a fetch URL, the first response itself is the native ad.
								this.adView.isRecommendedNative = false;
								// The same parsed object is passed as both arguments here too.
								this.adView.processRecommendedNativeAd(json, json);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							this.adView.mAdState = this.adView.AD_LOAD_FAILED;
							this.adView.didFailedToLoadAd("Failed to load AD");
						}
					}
				}
				else
				{
					this.adView.mAdState = this.adView.AD_LOAD_FAILED;
					// This message is for a view whose type matches no branch above.
					this.adView.didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
				}
			}
		}
	}
}
