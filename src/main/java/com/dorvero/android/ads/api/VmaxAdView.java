/*
 * Hosts one ad placement as a RelativeLayout. loadAd fetches an ad and shows it at once, while
 * cacheAd fetches first and showAd displays it later. Each request passes local gates, then
 * startAdDownload sends the server request through AdLoader2 on a background task, and
 * processAdContent routes the reply to an HTML web view, a VAST video activity, a native ad or a
 * mediation selector. Progress lives in the string mAdState together with canRequestAd, isCached,
 * pendingShow and a countdown timer. Every path ends in markAdLoaded, markAdCached or
 * didFailedToLoadAd, which notify the VmaxAdListener, and caps, block flags, session counts and
 * country decisions persist in SharedPreferences.
 */
package com.dorvero.android.ads.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdContainer;
import com.dorvero.android.ads.common.AdLoader2;
import com.dorvero.android.ads.common.AdSelector;
import com.dorvero.android.ads.common.AdWebViewClient;
import com.dorvero.android.ads.common.RefreshTimer;
import com.dorvero.android.ads.common.User;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.html.content.HtmlAdContent;
import com.dorvero.android.ads.common.vast.model.AdObject;
import com.dorvero.android.ads.common.vast.session.AdCacheManager;
import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.network.NetworkCallbacks;
import com.dorvero.android.ads.network.RequestManager;
import com.dorvero.android.ads.network.config.AdConfig;
import com.dorvero.android.ads.reward.Offerwall;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;
import com.dorvero.android.ads.util.StorageHelper;
import com.dorvero.android.ads.util.UserAgentHelper;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VastBillBoardActivity;
import com.dorvero.android.ads.vast.VastBillBoardFrameActivity;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for displayed web views, its own web-view load callback
 * (onWVLoaded) and its own refresh target (onCallRefresh), so the whole loading pipeline calls
 * back into this one object.
 */
public class VmaxAdView extends RelativeLayout implements View.OnTouchListener, AdContainer.WebViewLoadListener,
		RefreshTimer.RefreshListener {

	public static final String REQUEST_QUEUE_TAG = "ad_request_tag";

	/**
	 * Shared by every instance and overwritten by each constructor, so dialogs, preferences and
	 * requests from any view use the context of the most recently constructed one.
	 */
	public static Context context;

	/**
	 * Converts the seconds passed to setTimeOut into milliseconds; the default timeout is
	 * therefore 20 × 1000 = 20000 ms, which setTimeOut also uses as its floor.
	 */
	private static int timeoutMultiplier = 1000;
	private static final int defaultTimeOut = timeoutMultiplier * 20;

	/*
	 * UX type Constants.
	 */
	public static int UX_BANNER = 0;
	public static int UX_INTERSTITIAL = 1;
	/**
	 * UX_FRAME and UX_INLINE_DISPLAY never remain in uxType: the constructors and setUxType turn
	 * them into UX_INTERSTITIAL with isFrame set, or UX_BANNER with isInlineDisplay set.
	 */
	public static int UX_FRAME = 2;
	public static int UX_NATIVE = 3;
	public static int UX_INLINE_DISPLAY = 5;

	/*
	 * Test Device Ad Type Constants
	 */
	public static int TEST_via_ADVID = 1;
	/**
	 * Compared with testMode in sendAdRequest. The advertising-id mode marks a request as a test
	 * only when this device's id is listed in testDevices; the other two modes mark every request
	 * and also set isTestMode, which makes requestAd pass testDevices to mediation partners.
	 */
	public static int TEST_via_ID_FROM_NETWORKS = 2;
	public static int TEST_FOR_ALL_DEVICES = 3;

	/**
	 * Static, so shared by all views; requestAd clears it before each mediation load, and
	 * willDismissAd reads it to decide on the post-reward popup when no VAST reward is pending.
	 */
	public static boolean isVideoComplete = false;
	public static boolean isUnityPresent = false;
	public static boolean isCocos2dPresent = false;

	private ProgressBar progressBar;
	VmaxMediationSelector mediationSelector;
	/**
	 * Banner view delivered by a mediation partner during a cache request; showAd later adds it to
	 * this layout in place of the current children, and cancelAd drops it.
	 */
	private View cachedView;

	/*
	 * Reward Video and Offerwall Initializations
	 */
	RewardVideo rewardVideo;
	private Offerwall offerwall;

	/**
	 * Last content handed to processAdContent; showVastAd casts it to AdObject to read the video
	 * URL, and vmax_onVideoView clears it once a video completes.
	 */
	protected Object webContent;
	/**
	 * Activity orientation captured when a request starts; it is restored by setPrevOrientation
	 * and after non-banner failures, and passed to the video activity.
	 */
	private int previousOrientation;
	/**
	 * The running request timeout. Every success, cache or failure path sets timerCancelled, calls
	 * onFinish, cancels the timer and nulls the field, so at most one timer is tracked at a time.
	 */
	CountDownTimer countDownTimer;

	/*
	 * Country Block Feature Initializations
	 */
	private SharedPreferences countryPrefs;

	private int requestCode;
	private RefreshTimer refreshController;
	/**
	 * Full-screen placeholder shown while an interstitial loads; it holds a black web view and a
	 * close button whose click cancels the request through cancelAdOnTimeout.
	 */
	PopupWindow dummyPopup;
	ImageView closeButton;
	NativeAd nativeAd;
	VmaxNativeMediaView nativeMediaView;
	public String mAdvertisingId;
	boolean stateFlag;
	boolean mediaViewAttached;
	public int nativeAdHeight, nativeAdWidth;
	/**
	 * loadingWebView receives markup while an ad loads; showWebViewAd moves it into
	 * displayedWebView and clears loadingWebView, so the next request builds a fresh web view
	 * instead of reusing the one on screen.
	 */
	private AdWebView displayedWebView;
	AdWebView loadingWebView;
	VmaxAdListener adListener;
	AdWebViewClient webViewClient;
	/**
	 * Recreated by initAdRequest for every request. The type of its adContent (HtmlAdContent,
	 * AdSession, AdSelector) and its mediation flag decide which branch showAd takes, and its
	 * headers back getAdConfig.
	 */
	AdLoader2 adRequest;
	/**
	 * Set by hideAd; lets the next showAd re-present a hidden mediation ad through its final
	 * branch.
	 */
	private boolean isAdHidden;

	/**
	 * Values of mAdState. Several checks compare mAdState with these fields by reference using ==,
	 * so mAdState must always be assigned one of these very fields, never an equal string built
	 * elsewhere.
	 */
	public String STATE_DEFAULT = "STATE_DEFAULT";
	public String AD_REQUEST_SENT = "AD_REQUEST_SENT";
	public String AD_LOADED = "AD_LOADED";
	public String AD_LOAD_FAILED = "AD_LOAD_FAILED";
	public String AD_CACHED = "AD_CACHED";
	public String AD_MEDIATION = "AD_MEDIATION";
	public String AD_CACHE_MEDIATION = "AD_CACHED_MEDIATION";

	/**
	 * Public flags that showAd consumes for native placements; it clears each one once it has
	 * acted on it, so one setting yields at most one state change or one impression.
	 */
	public boolean isVMAXNATIVEAD = false;
	public boolean isVMAXICON = false;

	/**
	 * Filled from storage on the background thread in startAdDownload only when the
	 * external-storage write permission is granted; otherwise it stays empty and is sent as such.
	 */
	private String userAgent = "";
	private ViewGroup containerView = null;
	private String bundleId = null;
	private VmaxVastAd vastAd = null;

	// UI related variables
	private boolean isFrame = false;
	/**
	 * Caller-supplied request settings, stored by reference. Load and cache calls write "an" (1
	 * for load, 2 for cache) and add or remove "rr" for refresh loads, so the caller's own map is
	 * changed in place.
	 */
	private Map<String, String> adSettings = null;
	private String keyword = null;

	/** Native Ad Variables **/
	JSONArray impTrackers = null, clickTrackers = null;
	boolean isRecommendedNative = false;
	/**
	 * nativeAdObject holds a server native ad and nativeAdCache one from a mediation partner;
	 * nativeLoaded tells NativeImageLoader which of the two to turn into the NativeAd.
	 */
	JSONObject nativeAdObject = null;
	private JSONObject nativeAdCache = null;
	private boolean nativeLoaded = false;
	private Bitmap nativeBitmap = null;
	/**
	 * isBackupAd marks content reused from the server response after mediation failed, which
	 * processAdContent then accepts despite a mediation header; isMediationFallback limits the
	 * fallback mediation to one attempt per request.
	 */
	boolean isBackupAd = false;
	private boolean isMediationFallback = false;

	/**
	 * Updated by fetchAdvertisingId; while true, mAdvertisingId is cleared and no advertising id
	 * is sent.
	 */
	public boolean isLimitAdTrackingEnabled = true;
	public boolean isClickTracked = true;

	private String[] testDevices = null;
	private int testMode = 0;
	private boolean isTestMode = false;

	/**
	 * Starts at STATE_DEFAULT; startAdDownload only sends a new request from STATE_DEFAULT,
	 * AD_LOADED or AD_LOAD_FAILED.
	 */
	String mAdState = STATE_DEFAULT;

	/**
	 * Set when a rewarded ad is presented and settled by willDismissAd. videoRewardPending is only
	 * set by showVastAd, so it separates server VAST rewards, which this view credits itself, from
	 * mediation rewards, which only get the post popup.
	 */
	private boolean rewardPending = false;
	private boolean videoRewardPending = false;

	/*
	 * Color and sizes Initializations
	 */
	public String webViewColor = "#000000";
	public String bannerBgColor = "#00000000";

	private User user = new User();

	// Ad refresh related variables
	private boolean refreshEnabled = true;
	/**
	 * True while a load triggered by the refresh timer is in flight; it suppresses the load and
	 * failure callbacks and adds "rr" to the request, and markAdLoaded or didFailedToLoadAd clears
	 * it again.
	 */
	private boolean refreshRequested = false;

	/**
	 * isLandscapeShown records that showDummyPopup locked the activity orientation for a non-frame
	 * ad, and is passed to HtmlAdContent.showAd; isResumed mirrors onPause/onResume and gates
	 * every popup show and dismiss.
	 */
	private boolean isLandscapeShown = false;
	private boolean isResumed = true;

	/**
	 * Set by checkFrameResources from the app's own drawables; frame ads refuse to load when the
	 * frame for the relevant orientation is missing, and the flags are passed to the frame video
	 * activity.
	 */
	public boolean isLandFramePresent = false;
	public boolean isPortFramePresent = false;
	public boolean isCloseFramePresent = false;
	public boolean isCloseSmallFramePresent = false;

	/**
	 * Parsed from the reward header by parseRewardConfig; dailyMaxView is stored by
	 * recordImpression and enforced by isDailyLimitReached, where 0 means no cap, and rewardAmount
	 * is credited after a completed video.
	 */
	long dailyMaxView = 0L;
	long rewardAmount = 0L;
	/**
	 * Keys inside a preferences file named after adSpotId, so each placement keeps its own day,
	 * count and cap.
	 */
	private String cappingDateKey = "impression_capping_date";
	private String impressionCountKey = "impression_done_count";
	private String maxImpressionKey = "max_impression_capping";

	private String cacheCountry = null;
	private String userDidIap = null;
	private String userDidIncent = null;
	private String loginId = null;
	private String section = null;
	private String languageOfArticle = null;

	private boolean displayOffline = false;
	private ViewMandatoryListener viewMandatoryListener = null;
	/**
	 * Text of the dialog in showViewMandatory, with its two button labels below.
	 */
	private String offlineMessage = "It appears that you are offline. You need to be connected to the internet to continue. Please switch on the internet and <Retry> or <Exit app>";
	private String offlineRetryText = "Retry";
	private String offlineExitText = "Exit";

	// Refresh requests of a banner arrive through this handler
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Message 0 is the only one sent, by onCallRefresh. Only banners act on it: the
			// listener is told the old ad is going away, the load is flagged as a refresh, and the
			// last requested orientation is reused if one was given, the break skipping the plain
			// loadAd.
			switch (message.what) {
			case 0:
				if (uxType == VmaxAdView.UX_BANNER) {
					if (adListener != null) {
						adListener.willDismissAd(VmaxAdView.this);
					}
					refreshRequested = true;
					if (requestedOrientation != -1) {
						loadAdWithOrientation(requestedOrientation);
						break;
					}
					loadAd();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	private boolean isCancelled = false;
	boolean isLoadRequest = false;
	private int timeOut = defaultTimeOut;
	/**
	 * -1 means no orientation was requested; otherwise an ActivityInfo SCREEN_ORIENTATION value
	 * that showDummyPopup applies to the activity and the frame checks compare against.
	 */
	protected int requestedOrientation = -1;
	boolean isHtmlAd = false;
	/**
	 * False from the moment a request starts until it fails, is shown or is dismissed; while
	 * false, load and cache calls either repeat the cache callback or only log that a request is
	 * still running.
	 */
	private boolean canRequestAd = true;
	/**
	 * Set once a cached ad has been reported through adViewDidCacheAd; a later load or cache call
	 * made while canRequestAd is false just repeats that callback.
	 */
	private boolean isCached = false;
	/**
	 * Set when showAd is called while a request is still running; markAdCached and the mediation
	 * cache paths then call showAd again once the ad is ready.
	 */
	private boolean pendingShow = false;
	/**
	 * Set to true just before each manual onFinish call on the timer, so the flag is already true
	 * while the timer's finish logic runs.
	 */
	boolean timerCancelled = false;
	private boolean isBlockAdEnable = false;
	/**
	 * sessionCount is the value last passed to setShowAdsSessionCount; isValidSessionCount becomes
	 * false while the stored session countdown is above zero and makes every request fail.
	 */
	private int sessionCount = 0;
	private boolean isValidSessionCount = true;
	/**
	 * Country gate state: the configured list, include/exclude attribute and default flag from
	 * setBlockCountries, and the country decision that is also persisted under countryFlagkey.
	 */
	private boolean blockedByCountry = false;
	private boolean countryBlockConfigured = false;
	private Vector<CountryNames> blockCountries = null;
	private CountryAttributes countryAttributes = null;
	private boolean blockCountryFlag = false;
	private String countryFlagkey = "isAdShownBasedOnCountry";
	/**
	 * Written by the success callback in fetchServerCountry and returned from it.
	 */
	private String serverCountry = null;

	String adSpotId;
	int uxType;
	private boolean isNativeUx;
	boolean isInlineDisplay;

	/**
	 * Inflation constructor. It reads the ad spot id from attribute index 0 and the UX type from
	 * index 1 of the styleable array that Utility resolves by name, defaulting to a banner;
	 * without attributes adSpotId stays null and uxType keeps its default of 0, a banner. UX_FRAME
	 * becomes an interstitial with isFrame, UX_INLINE_DISPLAY a banner with isInlineDisplay.
	 */
	public VmaxAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {

			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					Utility.getStyleableArray("VmaxAdView", getContext()));

			if (ta != null) {
				// Read all the attributes from xml file
				adSpotId = ta.getString(0);

				uxType = ta.getInteger(1, UX_BANNER);

				if (uxType == UX_FRAME) {
					uxType = UX_INTERSTITIAL;
					isFrame = true;
				} else {
					isFrame = false;
				}
				if (uxType == UX_NATIVE) {
					uxType = UX_NATIVE;
					isNativeUx = true;
				} else {
					isNativeUx = false;
				}
				if (uxType == UX_INLINE_DISPLAY) {
					uxType = UX_BANNER;
					isInlineDisplay = true;
				} else {
					isInlineDisplay = false;
				}
				ta.recycle();
			}
		}
		// The static context is set before checkFrameResources, which looks resources up through
		// it.
		VmaxAdView.context = context;
		checkFrameResources();
		setupViews();
	}

	/**
	 * The parameter uxType shadows the field, so it is normalised locally and only stored in
	 * this.uxType at the end, before checkFrameResources and setupViews read it.
	 */
	public VmaxAdView(Context mContext, String mAdSpotId, int uxType) {
		super(mContext);
		VmaxAdView.context = mContext;
		adSpotId = mAdSpotId;
		if (uxType == UX_FRAME) {
			uxType = UX_INTERSTITIAL;
			isFrame = true;
		} else {
			isFrame = false;
		}

		if (uxType == UX_NATIVE) {
			isNativeUx = true;
		} else {
			isNativeUx = false;
		}
		if (uxType == UX_INLINE_DISPLAY) {
			uxType = UX_BANNER;
			isInlineDisplay = true;
		} else {
			isInlineDisplay = false;
		}
		this.uxType = uxType;

		checkFrameResources();
		setupViews();
	}

	/**
	 * Shows a non-cancelable notice after a reward, filling the delegate's post message
	 * placeholders: with rewardAmount 50, "<rewardAmt>" becomes "50", and "<currencyName>" becomes
	 * the wallet's key name. Any exception, such as a missing message or reward video, is
	 * swallowed and the dialog does not appear.
	 */
	private void showRewardPostDialog() {

		try {

			String postMessage = RewardVideoDelegate.postMessage;

			AlertDialog.Builder builderPost = new AlertDialog.Builder(context);

			builderPost.setTitle(RewardVideoDelegate.postTitle);

			if (rewardVideo != null && rewardVideo.getWalletElement().iconid != 0) {
				builderPost.setIcon(rewardVideo.getWalletElement().iconid);
			} else {
				builderPost.setIcon(android.R.drawable.ic_dialog_info);
			}

			if (postMessage.indexOf("<rewardAmt>") != -1) {
				String rewardAmtStr = String.valueOf(rewardAmount);
				postMessage = postMessage.replace("<rewardAmt>", rewardAmtStr);
			}

			if (postMessage.indexOf("<currencyName>") != -1) {
				String currency = rewardVideo.getWalletElement().keyName;
				postMessage = postMessage.replace("<currencyName>", currency);
			}

			builderPost.setMessage(postMessage);
			builderPost.setCancelable(false);

			builderPost.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			AlertDialog alertDialogPost = builderPost.create();
			alertDialogPost.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Shown when a rewarded load request finds no ad and the delegate agreed through
	 * handleNoFillPopup; it only informs the user and changes no state.
	 */
	final void showNoFillDialog() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(RewardVideoDelegate.noFillTitle);

			if (rewardVideo != null && rewardVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}

			builder.setMessage(RewardVideoDelegate.noFillMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * Counts one rewarded impression per day in this placement's preferences and stores the
	 * current dailyMaxView for isDailyLimitReached. The saved day is read before today's date
	 * overwrites it: if it differs from today the count restarts at 1, if it matches a count of 4
	 * becomes 5, and with no saved day the count starts at 1.
	 */
	private void recordImpression() {

		try {
			long todaysCount = 0;

			SharedPreferences prefs = null;
			// From API 11 the file is opened in multi-process mode, which reloads it on each open
			// so other processes of the app see current values; older versions fall back to
			// private mode.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences(adSpotId, Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences(adSpotId, Context.MODE_PRIVATE);

			prefs.edit().putLong(maxImpressionKey, dailyMaxView).commit();

			Date date = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String newDate = sdf.format(date);
			String savedDate = null;
			if (prefs.contains(cappingDateKey)) {
				savedDate = prefs.getString(cappingDateKey, newDate);
			}

			prefs.edit().putString(cappingDateKey, newDate).commit();

			if (prefs.contains(impressionCountKey)) {
				todaysCount = prefs.getLong(impressionCountKey, 0);
			}

			if ((null != savedDate) && (!savedDate.equals(newDate))) {
				prefs.edit().putLong(impressionCountKey, 1).commit();

			} else if (null != savedDate) {
				prefs.edit().putLong(impressionCountKey, (todaysCount + 1)).commit();
			} else {
				prefs.edit().putLong(impressionCountKey, 1).commit();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Records a cached interstitial mediation ad: stops the timeout, reports adViewDidCacheAd and
	 * runs a showAd that was requested while the load was in flight. isCached is only set when a
	 * listener exists, and nothing happens without a selector.
	 */
	private void onMediationAdCached() {
		if (mediationSelector != null) {
			mAdState = AD_CACHE_MEDIATION;
			if (adListener != null) {
				isCached = true;
				try {
					if (countDownTimer != null) {
						timerCancelled = true;
						countDownTimer.onFinish();
						countDownTimer.cancel();
						countDownTimer = null;
					}
				} catch (Exception e) {
				}
				adListener.adViewDidCacheAd(VmaxAdView.this);
			}
			if (pendingShow) {
				pendingShow = false;
				showAd();
			}
		}
	}

	/**
	 * Second mediation attempt using the fallback header; isMediationFallback is set first so a
	 * failure of the fallback moves on to the backup ad or to a failure instead of starting
	 * another fallback.
	 */
	private void loadMediationFallBackAd() {
		Log.i("vmax", "Inside loadMediationFallBackAd:: ");
		isMediationFallback = true;
		requestAd(getAdConfig().getFallbackMediation().toString());
	}

	/**
	 * Reuses the direct server response after mediation failed. An HTML body is wrapped in a fresh
	 * HtmlAdContent and initialised; a VAST body gets a new AdSession that replaces this spot's
	 * entry in the shared cache and loads the markup. The mediation flag is cleared so showAd
	 * takes the HTML or VAST branch.
	 */
	private void loadBackupAd() {
		Log.i("vmax", "Inside loadBackupAd:: ");
		isBackupAd = true;
		if (adRequest != null && AdLoader2.isHtmlMarkup(adRequest.responseHeaders) && adRequest.listener != null) {
			adRequest.mediation = false;
			adRequest.adContent = new HtmlAdContent(adRequest.responseBody.trim(), adRequest.responseHeaders,
					adRequest.listener, VmaxAdView.this);
			((HtmlAdContent) adRequest.adContent).initialize(true);
		} else if (adRequest != null && AdLoader2.isVastMarkup(adRequest.responseHeaders)) {
			adRequest.mediation = false;

			AdCacheManager cache = AdCacheManager.getCache();

			HashMap<String, AdSession> vastAds = null;
			if (cache.getVastAds() == null) {
				vastAds = new HashMap<String, AdSession>();
			} else {
				vastAds = cache.getVastAds();
			}
			AdSession vastSession = new AdSession();
			vastAds.put(adSpotId, vastSession);

			cache.setVastAds(vastAds);

			adRequest.adContent = cache.getVastAds().get(adSpotId);

			// The extraction header decides whether getVastAd may hand the raw VAST markup to the
			// caller: only the value "1" keeps a VmaxVastAd, any other value or no header clears
			// it.
			if (adRequest.responseHeaders.containsKey("X-VSERV-ALLOW-EXTRACTION")) {
				if (adRequest.responseHeaders.get("X-VSERV-ALLOW-EXTRACTION").equals("1")) {

					VmaxVastAd vmaxVastAd = new VmaxVastAd();
					vmaxVastAd.setVastMarkup(adRequest.responseBody);
					setVastAD(vmaxVastAd);
				} else {
					setVastAD(null);
				}
			} else {
				setVastAD(null);
			}
			((AdSession) adRequest.adContent).loadAd(adRequest.responseBody, adRequest.responseHeaders,
					adRequest.listener, VmaxAdView.this);
		}
	}

	/**
	 * Used by the placeholder's close button. It aborts the loader's request and always ends in
	 * didFailedToLoadAd("Timed out"), after stopping HTML loading, or destroying and clearing the
	 * mediation selector, depending on the content type.
	 */
	void cancelAdOnTimeout() {
		Log.i("vmax", "Cancel Ad on timeout");
		if (adRequest != null) {

			adRequest.cancelRequest();

			if (adRequest.adContent instanceof HtmlAdContent) {
				if (dummyPopup != null)
					dummyPopup.dismiss();
				dismissDummyPopup();
				((HtmlAdContent) adRequest.adContent).stopLoading();
				didFailedToLoadAd("Timed out");

			} else if (adRequest.adContent instanceof AdSelector) {
				if (mediationSelector != null) {
					mediationSelector.destroyView();
					mediationSelector = null;
				}
				if (dummyPopup != null)
					dummyPopup.dismiss();
				dismissDummyPopup();
				didFailedToLoadAd("Timed out");
			} else {
				if (dummyPopup != null)
					dummyPopup.dismiss();
				dismissDummyPopup();
				didFailedToLoadAd("Timed out");
			}
		} else {
			if (dummyPopup != null)
				dummyPopup.dismiss();
			dismissDummyPopup();
			didFailedToLoadAd("Timed out");
		}
	}

	/**
	 * Native counterpart of loadBackupAd: clears the mediation flag and feeds the trimmed response
	 * body and headers back to the loader's listener, which processes it as a server native ad. It
	 * needs adRequest, its content and its listener to exist; NativeAdHandler checks adRequest and
	 * the body before calling.
	 */
	private void loadNativeBackupAd() {
		Log.i("vmax", "Inside loadNativeBackupAd:: ");
		isBackupAd = true;
		adRequest.mediation = false;
		adRequest.adContent.setPayload(adRequest.responseBody.trim());
		adRequest.adContent.setHeaders(adRequest.responseHeaders);
		adRequest.listener.onResult(adRequest.responseBody.trim());
	}

	/**
	 * Method to be called after constructor
	 */
	private void setupViews() {

		// Web-content debugging is enabled only for debuggable builds on KitKat and later, where
		// WebView.setWebContentsDebuggingEnabled exists; any error is ignored.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (Exception e) {

		}

		// Banners start with the configurable bannerBgColor, every other placement with black.
		if (uxType == UX_BANNER) {
			this.setBackgroundColor(Color.parseColor(bannerBgColor));
		} else {
			this.setBackgroundColor(getResources().getColor(android.R.color.black));
		}

		// Centered and hidden; load requests for interstitials make it visible, and
		// didFailedToLoadAd and cancelAd hide it again.
		progressBar = new ProgressBar(getContext());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressBar, rlp);
		progressBar.setVisibility(View.GONE);

		// Only banners get a RefreshTimer here, which is why the refresh methods check for
		// UX_BANNER before using it.
		if (uxType == UX_BANNER) {
			refreshController = new RefreshTimer(this);
		}

	}

	/**
	 * Receives the parsed reply and decides what happens next. Null falls back to the primary
	 * mediation header or fails with no inventory, and an empty string fails. Other content fails
	 * as "Invalid Ad type" when a mediation header is present and this is not a backup ad;
	 * otherwise HTML content is loaded or marked, and AdObject (VAST) content is shown for load
	 * requests or marked cached.
	 */
	void processAdContent(Object content) {
		webContent = content;
		Log.d("vmax", "Final Web view content : ");
		if (content != null && !content.equals("")) {
			Utility.longInfo(content.toString());
		}
		if (content == null) {
			if (getAdConfig().getMediation() != null) {
				mAdState = AD_MEDIATION;
				requestAd(getAdConfig().getMediation().toString());
			} else {
				mAdState = AD_LOAD_FAILED;
				// The reward no-fill dialog needs a reward video, a reward header, the delegate's
				// consent and a load request; cache requests fail without a dialog.
				if (rewardVideo != null && getAdConfig().getRewardHeader() != null
						&& rewardVideo.getDelegate().handleNoFillPopup(RewardVideoDelegate.noFillMessage,
								RewardVideoDelegate.noFillTitle)
						&& isLoadRequest) {
					showNoFillDialog();
				}
				didFailedToLoadAd("No ad in inventory");
			}
		} else if (content.equals("")) {
			mAdState = AD_LOAD_FAILED;
			if (rewardVideo != null && getAdConfig().getRewardHeader() != null
					&& rewardVideo.getDelegate().handleNoFillPopup(RewardVideoDelegate.noFillMessage,
							RewardVideoDelegate.noFillTitle)
					&& isLoadRequest) {
				showNoFillDialog();
			}
			didFailedToLoadAd("No ad in inventory");
		} else {
			isClickTrackingEnabled();
			if (!(content instanceof AdObject)) {
				if (getAdConfig().getMediation() != null && !isBackupAd) {
					mAdState = AD_LOAD_FAILED;
					didFailedToLoadAd("Invalid Ad type");
				} else {
					webViewClient.setAdContent(adRequest.adContent);
					isHtmlAd = false;
					// Markup not flagged as HTML is loaded into the loading web view by
					// WebContentLoadTask and continues in onWVLoaded; HTML content is loaded later
					// by showAd through WebContentShowTask.
					if (!getAdConfig().isHtmlContent()) {
						if (uxType != UX_NATIVE) {
							// load the markup into the web view, onWVLoaded follows
							new WebContentLoadTask(this, adSpotId + ".html").execute();
						} else {
							didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
						}
					} else {
						isHtmlAd = true;
						if (isLoadRequest) {
							showAd();
						} else {
							markAdCached();
						}
					}
				}
			} else if (getAdConfig().getMediation() != null && !isBackupAd) {
				mAdState = AD_LOAD_FAILED;
				didFailedToLoadAd("Invalid Ad type");
			} else if (isLoadRequest) {
				showAd();
			} else {
				markAdCached();
			}
		}
	}

	/**
	 * Works out the test flag and hands every targeting value to AdLoader2.loadAd together with a
	 * new AdResultHandler; nothing is sent when initAdRequest did not create adRequest.
	 */
	private void sendAdRequest(Map<String, String> extras, int orientation) {
		if (adRequest != null) {
			boolean isTest;
			// With devices {"a","b"} and mAdvertisingId "b" the request is a test; isTestMode
			// stays false in this mode, so mediation options never receive the device list.
			if (testDevices != null && !testDevices.equals("") && testMode == TEST_via_ADVID) {
				isTest = false;
				for (String device : testDevices) {
					if (device.equals(mAdvertisingId)) {
						isTest = true;
						break;
					}
				}
				isTestMode = false;
			} else if (testMode == TEST_via_ID_FROM_NETWORKS) {
				Log.i("vmax",
						"Test mode is enabled. Make sure to remove or comment setTestDevices(..,..)function before going Live.");
				isTestMode = true;
				isTest = true;
			} else if (testMode == TEST_FOR_ALL_DEVICES) {
				Log.i("vmax",
						"Test mode is enabled for all devices. Make sure to remove or comment setTestDevices(..,..)function before going Live.");
				isTestMode = true;
				isTest = true;
			} else {
				isTestMode = false;
				isTest = false;
			}
			adRequest.loadAd(adSpotId, getContext(), timeOut, this, mAdvertisingId, user, extras,
					requestedOrientation, isTest, loginId, userDidIap, userDidIncent, section, languageOfArticle,
					new AdResultHandler(this), orientation, userAgent, adSettings, keyword);
		}
	}

	/**
	 * Copies image URLs from a second native payload into target with fixed size hints per slot
	 * (icon 80×80, main 1200×627, medium 300×250, banner 320×50, tile 750×750), merges trackers,
	 * stores target as nativeAdObject, stops the timeout and downloads the images. The URL order
	 * in the final array fixes which slot NativeImageLoader fills.
	 */
	void processRecommendedNativeAd(JSONObject source, JSONObject target) {
		try {
			String imageUrlIcon = null;
			if (source.has("imageIcon")) {
				try {
					imageUrlIcon = source.getString("imageIcon");
					target.put("imageIcon_width", "80");
					target.put("imageIcon_height", "80");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String imageUrlMain = null;
			if (source.has("imageMain")) {
				try {
					imageUrlMain = source.getString("imageMain");
					target.put("imageMain_width", "1200");
					target.put("imageMain_height", "627");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String imageUrlMedium = null;
			if (source.has("imageMedium")) {
				try {
					imageUrlMedium = source.getString("imageMedium");
					target.put("imageMedium_width", "300");
					target.put("imageMedium_height", "250");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String imageUrlBanner = null;
			if (source.has("imageBanner")) {
				try {
					imageUrlBanner = source.getString("imageBanner");
					target.put("imageBanner_width", "320");
					target.put("imageBanner_height", "50");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String imageUrlTile = null;
			if (source.has("imageTile")) {
				try {
					imageUrlTile = source.getString("imageTile");
					target.put("imageTile_width", "750");
					target.put("imageTile_height", "750");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Only for a recommended ad: trackers of both payloads are concatenated with the
			// stored ones first, so existing [a] and new [b, c] give [a, b, c]. If either list is
			// empty, target receives the new list only when it has none yet; without new trackers
			// the stored list is copied in.
			if (source.has("impTrackers") && isRecommendedNative) {
				try {
					Log.i("vmax", "process additional imp trackers for Recommended Native Ad :");
					JSONArray newTrackers = source.getJSONArray("impTrackers");
					JSONArray merged = new JSONArray();
					if (newTrackers != null && newTrackers.length() > 0 && impTrackers != null
							&& impTrackers.length() > 0) {
						for (int i = 0; i < impTrackers.length(); i++) {
							merged.put(impTrackers.getString(i));
						}
						for (int i = 0; i < newTrackers.length(); i++) {
							merged.put(newTrackers.getString(i));
						}
						target.remove("impTrackers");
						target.put("impTrackers", merged);
					} else if (!target.has("impTrackers")) {
						target.put("impTrackers", source.getJSONArray("impTrackers"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (isRecommendedNative) {
				Log.i("vmax", "process existing imp trackers for Recommended Native Ad :");
				if (impTrackers != null) {
					target.put("impTrackers", impTrackers);
				}
			}
			if (source.has("clickTrackers") && isRecommendedNative) {
				try {
					Log.i("vmax", "process additional click trackers for Recommended Native Ad :");
					JSONArray newTrackers = source.getJSONArray("clickTrackers");
					JSONArray merged = new JSONArray();
					if (newTrackers != null && newTrackers.length() > 0 && clickTrackers != null
							&& clickTrackers.length() > 0) {
						for (int i = 0; i < clickTrackers.length(); i++) {
							merged.put(clickTrackers.getString(i));
						}
						for (int i = 0; i < newTrackers.length(); i++) {
							merged.put(newTrackers.getString(i));
						}
						target.remove("clickTrackers");
						target.put("clickTrackers", merged);
					} else if (!target.has("clickTrackers")) {
						target.put("clickTrackers", source.getJSONArray("clickTrackers"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (isRecommendedNative) {
				Log.i("vmax", "process existing click trackers for Recommended Native Ad :");
				if (clickTrackers != null) {
					target.put("clickTrackers", clickTrackers);
				}
			}
			// Set before the downloads start because NativeImageLoader writes the image views into
			// nativeAdObject.
			nativeAdObject = target;
			try {
				if (countDownTimer != null) {
					timerCancelled = true;
					countDownTimer.onFinish();
					countDownTimer.cancel();
					countDownTimer = null;
				}
			} catch (Exception e) {
			}
			downloadNativeImages(new String[] { imageUrlIcon, imageUrlMain, imageUrlMedium, imageUrlBanner,
					imageUrlTile });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells HTML content that its view is ready; any other content type is ignored.
	 */
	private void notifyMraidReady() {
		if (adRequest != null && adRequest.adContent != null && adRequest.adContent instanceof HtmlAdContent) {
			((HtmlAdContent) adRequest.adContent).onViewReady();
		}
	}

	/**
	 * Posting message 0 moves the reload onto the thread whose looper the handler was created on,
	 * the thread that constructed this view.
	 */
	@Override
	public void onCallRefresh() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Reads the global flag written by setBlockAd; false when it was never set or the preferences
	 * cannot be read.
	 */
	private static boolean isAdBlocked() {
		boolean isAdBlock = false;
		try {
			SharedPreferences blockAdPrefs = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				blockAdPrefs = context.getSharedPreferences("vmax_BlockAd", Context.MODE_MULTI_PROCESS);
			else
				blockAdPrefs = context.getSharedPreferences("vmax_BlockAd", Context.MODE_PRIVATE);

			if (blockAdPrefs.contains("blockAdKey")) {
				isAdBlock = blockAdPrefs.getBoolean("blockAdKey", false);
			}
		} catch (Exception e) {
		}

		return isAdBlock;
	}

	/**
	 * Marks the session invalid while the countdown stored by setShowAdsSessionCount is above
	 * zero; finish counts it down. With no stored value the previous isValidSessionCount is kept,
	 * and any error makes the session valid.
	 */
	private void checkSessionLimit() {

		try {
			SharedPreferences startAfterCount = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				startAfterCount = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_MULTI_PROCESS);
			else
				startAfterCount = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_PRIVATE);

			if (startAfterCount.contains("startAfterCount_start")) {
				int intialStartAfterCount = startAfterCount.getInt("startAfterCount_start", sessionCount);

				if (intialStartAfterCount > 0) {
					isValidSessionCount = false;
				} else {
					isValidSessionCount = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValidSessionCount = true;
		}
	}

	/**
	 * Handing out the markup counts as showing the ad, so markAdLoaded fires adViewDidLoadAd; in
	 * both cases canRequestAd is reset so a new request can start.
	 */
	public VmaxVastAd getVastAd() {
		if (vastAd != null) {
			this.canRequestAd = true;
			this.markAdLoaded();
			return vastAd;
		} else {
			this.canRequestAd = true;
			Log.i("vmax", "Vast markup not available!");
			return null;
		}
	}

	public void setVastAD(VmaxVastAd vastAD) {
		vastAd = vastAD;
	}

	/**
	 * Starts a mediation load from the header text. It stops the server timeout, restores the
	 * earlier orientation and builds the options for VmaxMediationSelector; errors while building
	 * are swallowed and the selector gets whatever was built, except that a bad native size fails
	 * the request. The listener chosen by uxType drives the chain: fallback mediation once, then
	 * the server response as backup, then failure.
	 */
	void requestAd(final String mediation) {

		try {
			if (countDownTimer != null) {
				timerCancelled = true;
				countDownTimer.onFinish();
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
		}

		isVideoComplete = false;

		setPrevOrientation();

		// Returns here without creating a selector, after the timer was already stopped.
		if (mediation == null || mediation.equals(""))
			return;

		Map<String, Object> options = null;
		try {
			options = new HashMap<String, Object>();

			// timeOut is kept in milliseconds but partners receive seconds, so 20000 becomes 20.
			options.put("timeOut", timeOut / 1000);

			if (isTestMode)
				options.put("test", testDevices);

			if (user.gender != null && !TextUtils.isEmpty(user.gender))
				options.put("gender", user.gender);
			if (user.city != null && !TextUtils.isEmpty(user.city))
				options.put("city", user.city);
			if (user.email != null && !TextUtils.isEmpty(user.email))
				options.put("email", user.email);
			if (user.age != null && !TextUtils.isEmpty(user.age))
				options.put("age", user.age);

			// Language is sent as the three-letter ISO code of the current locale.
			Locale loc = context.getResources().getConfiguration().locale;
			if (loc != null) {
				options.put("language", loc.getISO3Language());
			}

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			if (pinfo != null) {
				String appversion = pinfo.versionName;
				options.put("appversion", appversion);
			}

			if (context != null && context.getPackageName() != null) {
				String packagename = context.getPackageName();
				options.put("packagename", packagename);
			}

			// A location is sent only with fine-location permission: the last GPS fix first, then
			// the last network fix.
			if (context.checkCallingOrSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null || (location != null && location.equals("")))
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location != null)
					options.put("location", location);

			}

			// These two banner partners, matched by substring, draw into this view itself, so its
			// children are cleared and the view is passed as "adview"; a cache request also tells
			// them to cache.
			if (mediation.indexOf("FlurryBanner") != -1) {
				removeAllViews();
				options.put("adview", this);

				if (!isLoadRequest) {
					options.put("cacheAd", true);
				}
			}

			if (mediation.indexOf("InmobiBanner") != -1) {
				removeAllViews();
				options.put("adview", this);

				if (!isLoadRequest) {
					options.put("cacheAd", true);
				}
			}

			if (mAdvertisingId != null)
				options.put("advid", mAdvertisingId);

			// Native results are delivered to this handler instead of the listener passed to
			// loadAd below.
			if (uxType == UX_NATIVE) {

				NativeAdHandler nativeAdHandler = new NativeAdHandler();
				options.put("nativeListener", nativeAdHandler);

			}

			if (rewardVideo != null) {
				options.put("rewardVideoAd", rewardVideo);
			}
			if (offerwall != null) {
				options.put("offerwall", offerwall);
			}

			if (keyword != null) {
				options.put("keyword", keyword);
			}

			// sbd has the form WIDTHxHEIGHT and "scale" is a percentage: 320x50 at scale 50 gives
			// 160/25 after truncating the float results to int. A malformed value throws into the
			// outer catch, leaving the remaining options unset.
			if (adSettings != null) {
				if (adSettings.containsKey("sbd")) {
					String sbd = adSettings.get("sbd");
					String[] splitSbd = sbd.split("x");

					float intwidth = Integer.parseInt(splitSbd[0]);
					float intheight = Integer.parseInt(splitSbd[1]);

					if (adSettings.containsKey("scale")) {

						String scale = adSettings.get("scale");

						int intscale = Integer.parseInt(scale);

						int scalewidth = (int) (intwidth / 100 * intscale);
						int scaleheight = (int) (intheight / 100 * intscale);

						String scalesbd = scalewidth + "x" + scaleheight;
						options.put("sbd", scalesbd);
					} else {
						options.put("sbd", adSettings.get("sbd"));
					}
				}

				String nativeAdSize;

				// Only the adapter whose name contains GooglePlayServicesNative gets an explicit
				// width and height, which are also kept in nativeAdWidth and nativeAdHeight; an
				// unparsable size fails the request at once.
				if (adSettings.containsKey("admob_nativeAdSize")
						&& mediation.indexOf("GooglePlayServicesNative") != -1) {

					try {
						nativeAdSize = adSettings.get("admob_nativeAdSize");

						String[] nativeSize = nativeAdSize.split("x");

						int nativeWidth = Integer.parseInt(nativeSize[0]);
						int nativeHeight = Integer.parseInt(nativeSize[1]);

						nativeAdWidth = nativeWidth;
						nativeAdHeight = nativeHeight;

						options.put("adwidth", nativeWidth);
						options.put("adheight", nativeHeight);

						Log.i("vmax", "adwidth: " + nativeWidth);
						Log.i("vmax", "adheight: " + nativeHeight);
					} catch (Exception e) {
						Log.e("vmax", "Ad Failed: Invalid Ad size.");
						didFailedToLoadAd("Ad Failed: Invalid Ad size.");
						return;
					}

				}
			}

			options.put("rewardAmount", rewardAmount);

			// Native placements tell the partner whether the server config describes a banner-type
			// or a billboard-type ad.
			if (uxType == UX_NATIVE) {
				if (getAdConfig().getAdType() == UX_BANNER) {
					options.put("ad_type", "Banner");
				} else {
					options.put("ad_type", "Billboard");
				}
			}
		} catch (Exception e) {
		}

		// The selector field is replaced for every mediation attempt, and the callbacks below read
		// the field, so they act on whichever selector is current when they run.
		mediationSelector = new VmaxMediationSelector(context, null, options, mediation);

		// Interstitial partners report success through the no-argument onAdLoaded; the View
		// variant is treated as a failure.
		if (uxType == UX_INTERSTITIAL) {
			mediationSelector.loadAd(new VmaxCustomAdListener() {

				@Override
				public void onAdFailed(int responseCode) {
					// Failure chain: the fallback mediation once, then the stored server response
					// as a backup ad, then a no-inventory failure that also closes the placeholder
					// for load requests.
					if (getAdConfig().getFallbackMediation() != null && !isMediationFallback) {
						if (mediationSelector != null)
							mediationSelector.destroyView();
						mediationSelector = null;
						loadMediationFallBackAd();
					} else if (adRequest != null && adRequest.responseBody != null
							&& !adRequest.responseBody.equals("")) {
						if (mediationSelector != null)
							mediationSelector.destroyView();
						mediationSelector = null;
						loadBackupAd();
					} else {
						// Only the full-screen video partners recognised by
						// isInterstitialMediation can trigger the reward no-fill dialog, and only
						// for load requests.
						if (isInterstitialMediation(mediation)) {
							if (rewardVideo != null) {
								if (getAdConfig().getRewardHeader() != null) {
									if (rewardVideo.getDelegate().handleNoFillPopup(
											RewardVideoDelegate.noFillMessage,
											RewardVideoDelegate.noFillTitle)) {
										if (isLoadRequest) {
											showNoFillDialog();
										}
									}
								}
							}
						}

						if (mediationSelector != null)
							mediationSelector.destroyView();
						if (isLoadRequest)
							dismissDummyPopup();
						canRequestAd = true;
						mAdState = AD_LOAD_FAILED;
						didFailedToLoadAd("No ad in inventory");
					}
				}

				@Override
				public void onAdDismissed() {
					if (mediationSelector != null) {
						mediationSelector.destroyView();
					}

					if (isLoadRequest) {
						dismissDummyPopup();
					}

					willDismissAd();
				}

				@Override
				public void onAdLoaded(View v) {
					if (mediationSelector != null)
						mediationSelector.destroyView();
					if (isLoadRequest)
						dismissDummyPopup();
					mAdState = AD_LOAD_FAILED;
					didFailedToLoadAd("No ad in inventory");
				}

				@Override
				public void onAdLoaded() {

					// The raw response is dropped once a partner succeeds, so a later failure of
					// this ad cannot fall back to it as a backup ad.
					if (adRequest != null) {
						if (adRequest.responseBody != null) {
							adRequest.responseBody = null;
							adRequest.listener = null;
							adRequest.responseHeaders = null;
						}
					}

					// Rewarded partners mark a reward as pending. A load request offers the
					// pre-reward dialog when the delegate wants it, otherwise counts the
					// impression and shows the ad; a cache request only records the cached state.
					if (isInterstitialMediation(mediation) && getAdConfig().getRewardHeader() != null) {
						rewardPending = true;
						if (isLoadRequest) {
							if (rewardVideo != null
									&& rewardVideo.getDelegate().handleShowPrePopup(
											RewardVideoDelegate.preMessage,
											RewardVideoDelegate.preTitle)) {
								showPreRewardDialog();
							} else {
								recordImpression();
								willPresentAd();
								showMediationAd();
							}
						} else {
							onMediationAdCached();
						}
					} else if (isLoadRequest) {
						willPresentAd();
						showMediationAd();
					} else {
						onMediationAdCached();
					}

				}

				@Override
				public void onLeaveApplication() {
					willLeaveApp();
				}

				@Override
				public void onAdExpand() {
					onAdExpandVmax();
				}

				@Override
				public void onAdCollapsed() {
					onAdCollapsedVmax();
				}

				@Override
				public void onAdShown() {
				}

				@Override
				public void onAdClicked() {
					if (adListener != null)
						adListener.didInteractWithAd(VmaxAdView.this);
				}

				@Override
				public void onVideoView(boolean isVideoComplete, int current, int duration) {
					vmax_onVideoView(isVideoComplete, current, duration);
				}
			});

		} else if (uxType == UX_BANNER) {
			// Banner partners deliver their view through onAdLoaded(View); the no-argument variant
			// counts as a failure.
			mediationSelector.loadAd(new VmaxCustomAdListener() {

				@Override
				public void onAdFailed(int responseCode) {

					if (getAdConfig().getFallbackMediation() != null && !isMediationFallback) {
						if (mediationSelector != null) {
							mediationSelector.destroyView();
						}

						mediationSelector = null;
						loadMediationFallBackAd();
					} else if (adRequest != null && adRequest.responseBody != null
							&& !adRequest.responseBody.equals("")) {
						if (mediationSelector != null)
							mediationSelector.destroyView();
						mediationSelector = null;
						loadBackupAd();
					} else {

						canRequestAd = true;
						mAdState = AD_LOAD_FAILED;
						didFailedToLoadAd("No ad in inventory");
					}
				}

				@Override
				public void onAdDismissed() {
					if (mediationSelector != null) {
						mediationSelector.destroyView();
					}
					willDismissAd();

				}

				@Override
				public void onAdLoaded(View v) {

					// The refresh timer restarts with the server's rate when refresh is on and the
					// rate is positive; otherwise it still starts, with short intervals
					// disallowed.
					if (refreshController != null) {
						if (refreshEnabled && getAdConfig().getRefreshRate() > 0) {
							refreshController.setAllowShortInterval(true);
							setRefreshRate(getAdConfig().getRefreshRate());
						} else {
							refreshController.setAllowShortInterval(false);
						}

						refreshController.startRefresh();
					}

					if (adRequest != null) {
						if (adRequest.responseBody != null) {
							adRequest.responseBody = null;
							adRequest.listener = null;
							adRequest.responseHeaders = null;
						}
					}

					// A null view is only handled for the two partners that draw into this view
					// directly (see "adview" above); for any other partner a null view leaves the
					// state as it is.
					if (v == null) {
						if (mediation != null) {
							if ((mediation.indexOf("FlurryBanner") != -1)
									|| (mediation.indexOf("InmobiBanner") != -1)) {
								if (isLoadRequest) {
									canRequestAd = true;
									fireMediationImpressions();
									willPresentAd();
									markAdLoaded();

								} else {
									cachedView = null;
									mAdState = AD_CACHE_MEDIATION;
									if (adListener != null) {
										isCached = true;
										adListener.adViewDidCacheAd(VmaxAdView.this);
									}
									if (pendingShow) {
										pendingShow = false;
										showAd();
									}
								}
							}
						}
					} else {
						// A load request replaces the current children with the partner view; a
						// cache request keeps it in cachedView until showAd.
						if (isLoadRequest) {
							canRequestAd = true;
							fireMediationImpressions();
							willPresentAd();
							removeAllViews();
							markAdLoaded();

							addView(v);
						} else {

							cachedView = v;
							mAdState = AD_CACHE_MEDIATION;
							if (adListener != null) {
								isCached = true;
								adListener.adViewDidCacheAd(VmaxAdView.this);
							}
							if (pendingShow) {
								pendingShow = false;
								showAd();
							}
						}
					}
				}

				@Override
				public void onAdLoaded() {
					if (mediationSelector != null)
						mediationSelector.destroyView();

					mAdState = AD_LOAD_FAILED;
					didFailedToLoadAd("No ad in inventory");
				}

				@Override
				public void onLeaveApplication() {
					willLeaveApp();
				}

				@Override
				public void onAdExpand() {
					onAdExpandVmax();
				}

				@Override
				public void onAdCollapsed() {
					onAdCollapsedVmax();
				}

				@Override
				public void onAdShown() {
				}

				@Override
				public void onAdClicked() {
					if (adListener != null)
						adListener.didInteractWithAd(VmaxAdView.this);
				}

				@Override
				public void onVideoView(boolean isVideoComplete, int current, int duration) {
					vmax_onVideoView(isVideoComplete, current, duration);
				}

			});
		} else if (uxType == UX_NATIVE) {
			// Native partner results arrive through the NativeAdHandler passed as
			// "nativeListener", so the load and failure callbacks here stay empty.
			mediationSelector.loadAd(new VmaxCustomAdListener() {

				@Override
				public void onAdFailed(int responseCode) {
				}

				@Override
				public void onAdDismissed() {
				}

				@Override
				public void onAdLoaded(View v) {
				}

				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onLeaveApplication() {
					willLeaveApp();
				}

				@Override
				public void onAdExpand() {
					onAdExpandVmax();
				}

				@Override
				public void onAdCollapsed() {
					onAdCollapsedVmax();
				}

				@Override
				public void onAdShown() {
				}

				@Override
				public void onAdClicked() {
					if (adListener != null)
						adListener.didInteractWithAd(VmaxAdView.this);
				}

				@Override
				public void onVideoView(boolean isVideoComplete, int current, int duration) {
				}

			});
		}

	}

	/**
	 * Sends a server request only from STATE_DEFAULT, AD_LOADED or AD_LOAD_FAILED; in AD_CACHED it
	 * repeats the cache callback, and in any other state it does nothing. The background half
	 * fetches the advertising id, the server country when country blocking is configured, and a
	 * stored user agent; the UI half settles the country decision, checks frames for frame ads and
	 * calls sendAdRequest.
	 */
	private void startAdDownload(final Map<String, String> extras, final int orientation) {

		Log.i("vmax", "downloadNewAd mAdState:: " + mAdState);

		if (mAdState.equals(STATE_DEFAULT) || (mAdState.equals(AD_LOADED) || mAdState.equals(AD_LOAD_FAILED))) {
			if (initAdRequest()) {

				// The state changes before the task starts, so a second call while it runs finds
				// AD_REQUEST_SENT and sends nothing.
				mAdState = AD_REQUEST_SENT;

				new BackgroundTask() {

					@Override
					protected Object doInBackground(Object[] params) {

						try {
							fetchAdvertisingId();
						} catch (Exception e) {
						}

						// checking blocking country or not
						try {
							if (countryBlockConfigured) {
								cacheCountry = fetchServerCountry();
							}
						} catch (Exception e) {
						}

						// The stored user agent is only read with the external-storage write
						// permission; without it userAgent keeps its previous value.
						if (VmaxAdView.context.checkCallingOrSelfPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							userAgent = StorageHelper.readStoredText(VmaxAdView.context);
						}

						return null;
					}

					@Override
					protected void onPostExecute(Object result) {

						try {
							if (countryBlockConfigured) {
								try {
									// Without a server country the configured default flag is
									// stored as the decision; otherwise the server country is
									// matched against the list.
									if (cacheCountry == null || cacheCountry.trim().equals("")) {
										blockedByCountry = blockCountryFlag;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
											countryPrefs = context.getSharedPreferences("vmax_Country",
													Context.MODE_MULTI_PROCESS);
										else
											countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

										countryPrefs.edit().putBoolean(countryFlagkey, blockedByCountry).commit();

									} else {
										applyCountryBlock(blockCountries, countryAttributes, blockCountryFlag,
												cacheCountry);
									}

								} catch (Exception e) {

								}
							}
							if (isCountryAllowed()) {

								// Frame ads need the frame matching the requested orientation, or
								// without one the frame matching the current configuration: a
								// landscape request with no landscape frame fails, and with an
								// undefined configuration orientation either frame is enough.
								if (isFrameAd()) {

									if (requestedOrientation != -1 && isSpecificOrientation()) {

										if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && isLandFramePresent == false) {

											Log.i("vmax",
													"Requested orientation is Landscape and Landscape Frame is missing");

											didFailedToLoadAd(
													"Requested orientation is Landscape and Landscape Frame is missing");
										} else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && isPortFramePresent == false) {
											Log.i("vmax",
													"Requested orientation is Portrait and Portrait Frame is missing");
											didFailedToLoadAd(
													"Requested orientation is Portrait and Portrait Frame is missing");
										} else {

											sendAdRequest(extras, orientation);
										}
									} else {

										if (orientation == Configuration.ORIENTATION_LANDSCAPE && isLandFramePresent == false) {

											Log.i("vmax",
													"Application orientation is Landscape and Landscape Frame is missing");
											didFailedToLoadAd(
													"Application orientation is Landscape and Landscape Frame is missing");
										} else if (orientation == Configuration.ORIENTATION_PORTRAIT && isPortFramePresent == false) {
											Log.i("vmax",
													"Application orientation is Portrait and Portrait Frame is missing");
											didFailedToLoadAd(
													"Application orientation is Portrait and Portrait Frame is missing");
										} else if (isLandFramePresent || isPortFramePresent) {

											sendAdRequest(extras, orientation);
										} else {

											Log.i("vmax", "Frames are missing");
											didFailedToLoadAd("Frames are missing");
										}

									}

								} else {
									sendAdRequest(extras, orientation);
								}
							} else {
								Log.i("vmax", "Block country feature enabled");
								didFailedToLoadAd("Block country feature enabled");
							}

						} catch (Exception e) {
						}

					}

				}.execute();

			}

		} else if (mAdState.equals(AD_CACHED) && adListener != null) {
			// A second request for an already cached ad only stops the timer and repeats the cache
			// callback.
			Log.i("vmax", "Ad is already cached");
			try {
				if (countDownTimer != null) {
					timerCancelled = true;
					countDownTimer.onFinish();
					countDownTimer.cancel();
					countDownTimer = null;
				}
			} catch (Exception e) {
			}
			adListener.adViewDidCacheAd(VmaxAdView.this);
		}
	}

	/**
	 * Looks for the numeric country code among all values of the listed countries and stores the
	 * result under countryFlagkey: found with EXCLUDE stores false, found otherwise stores true,
	 * and not found stores countryFlag. isCountryAllowed returns exactly this stored value. A
	 * non-numeric code throws and the catch only sets the field to countryFlag without storing it.
	 */
	private void applyCountryBlock(Vector<CountryNames> countries, CountryAttributes attributes,
			boolean countryFlag, String prefcountry) {
		try {

			boolean found = false;

			Enumeration<CountryNames> e = countries.elements();
			while (e.hasMoreElements()) {

				int[] elementArr = e.nextElement().getAllValues();
				if (prefcountry != null) {
					for (int i = 0; i < elementArr.length; i++) {

						if (elementArr[i] == Integer.parseInt(prefcountry.trim())) {
							found = true;
							break;
						}

					}
				}

				if (found)
					break;

			}

			if (found) {
				if (attributes.equals(CountryAttributes.EXCLUDE)) {

					blockedByCountry = false;
				} else {

					blockedByCountry = true;
				}
			} else {
				blockedByCountry = countryFlag;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			else
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

			countryPrefs.edit().putBoolean(countryFlagkey, blockedByCountry).commit();

		} catch (Exception e) {
			blockedByCountry = countryFlag;
		}
	}

	/**
	 * Starts NativeImageLoader with the URLs in slot order; a failure to start is only logged.
	 */
	private void downloadNativeImages(String[] urls) {
		try {
			new NativeImageLoader().execute(urls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads native images on a background thread and stores an ImageView for each under a slot
	 * key in both native objects, then builds the NativeAd on the UI thread. The slot is the array
	 * index: 0 icon, 1 main, 2 medium, 3 banner, 4 tile, 5 ad-choice icon; null or non-URL entries
	 * are skipped, so that slot gets no view.
	 */
	final class NativeImageLoader extends AsyncTask<String, Void, Void> {
		final VmaxAdView adView = VmaxAdView.this;

		@Override
		protected Void doInBackground(String... args) {

			try {
				Log.i("vmax", "DwnloadImg downloading Native images...");

				for (int i = 0; i < args.length; i++) {
					String url = args[i];

					if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
						URL aURL = new URL(url);
						// A failed download skips only that image; the remaining slots are still
						// fetched.
						try (InputStream in = aURL.openConnection().getInputStream()) {
							nativeBitmap = BitmapFactory.decodeStream(in);
						} catch (IOException e) {
							Log.i("vmax", "Some Native images failed to download : ");
							continue;
						}
						ImageView imageView = new ImageView(context);
						imageView.setImageBitmap(nativeBitmap);
						if (i == 0) {
							// ICON
							if (nativeAdObject != null) {
								nativeAdObject.put("imageIcon_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageIcon_imageView", imageView);
							}
						} else if (i == 1) {
							// MAIN
							if (nativeAdObject != null) {
								nativeAdObject.put("imageMain_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageMain_imageView", imageView);
							}
						} else if (i == 2) {
							// MEDIUM
							if (nativeAdObject != null) {
								nativeAdObject.put("imageMedium_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageMedium_imageView", imageView);
							}
						} else if (i == 3) {
							// Banner
							if (nativeAdObject != null) {
								nativeAdObject.put("imageBanner_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageBanner_imageView", imageView);
							}
						} else if (i == 4) {
							// Tile
							if (nativeAdObject != null) {
								nativeAdObject.put("imageTile_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageTile_imageView", imageView);
							}
						} else if (i == 5) {
							if (nativeAdObject != null) {
								nativeAdObject.put("imageAdChoiceIcon_imageView", imageView);
							}
							if (nativeAdCache != null) {
								nativeAdCache.put("imageAdChoiceIcon_imageView", imageView);
							}
						}

					}

					nativeBitmap = null;
				}
			} catch (Exception e) {
				Log.i("vmax", "Some Native images failed to download : ");
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			try {

				// nativeLoaded separates a mediation result, built from nativeAdCache and tied to
				// the selector that produced it, from a server result built from nativeAdObject.
				if (nativeLoaded) {
					Log.i("vmax", "Final Mediation Native AD: " + String.valueOf(nativeAdCache));
					nativeAd = new NativeAd(nativeAdCache, context);

					if (mediationSelector != null) {

						if (isMediationFallback) {
							nativeAd.setMediation(getAdConfig().getFallbackMediation(), mediationSelector);
						} else {
							nativeAd.setMediation(getAdConfig().getMediation(), mediationSelector);
						}
					}

					mAdState = AD_CACHE_MEDIATION;
					if (adListener != null) {
						isCached = true;
						try {
							if (countDownTimer != null) {
								timerCancelled = true;
								countDownTimer.onFinish();
								countDownTimer.cancel();
								countDownTimer = null;
							}
						} catch (Exception e) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}

				} else {
					Log.i("vmax", "Final Vmax Native Ad:  " + String.valueOf(nativeAdObject));

					if (nativeAdObject != null) {

						// A server native ad with a video URL, on Ice Cream Sandwich or later,
						// first loads the video through a fresh AdSession for this spot with
						// NativeVideoResultHandler as listener, so no cache callback is made here;
						// otherwise the NativeAd is built and cached at once.
						if (nativeAdObject.has("video") && Utility.isICSandAbove()) {
							String videoUrl = (String) nativeAdObject.get("video");

							if (videoUrl != null && !videoUrl.equals("") && adRequest != null) {

								AdCacheManager cache = AdCacheManager.getCache();

								HashMap<String, AdSession> vastAds = null;

								if (cache.getVastAds() == null) {
									vastAds = new HashMap<String, AdSession>();
								} else {
									vastAds = cache.getVastAds();
								}
								AdSession vastSession = new AdSession();
								vastAds.put(adSpotId, vastSession);
								cache.setVastAds(vastAds);

								AdSession nativeVast = AdCacheManager.getCache().getVastAds()
										.get(adSpotId);

								nativeVast.loadAd(videoUrl, adRequest.responseHeaders,
										new NativeVideoResultHandler(this), VmaxAdView.this);

							} else {
								nativeAd = new NativeAd(nativeAdObject, context);
								nativeAd.setAdListener(adListener);
								markAdCached();
							}
						} else {
							nativeAd = new NativeAd(nativeAdObject, context);
							nativeAd.setAdListener(adListener);

							markAdCached();

						}

					} else {

						mAdState = AD_LOAD_FAILED;
						didFailedToLoadAd("No Ad in inventory");

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a new loader, web view client and loading web view for each request and returns
	 * true; an empty adSpotId fails with "AdSpot Id not set", and any exception fails the request
	 * and returns false.
	 */
	private boolean initAdRequest() {
		boolean ret = false;
		try {

			if (TextUtils.isEmpty(adSpotId)) {
				Log.d("vmax", "AdSpot id is blank");
				mAdState = AD_LOAD_FAILED;
				didFailedToLoadAd("AdSpot Id not set");
			} else {
				adRequest = new AdLoader2();
				webViewClient = new AdWebViewClient(true, this);

				loadingWebView = new AdWebView(getContext());

				loadingWebView.getSettings().setJavaScriptEnabled(true);
				loadingWebView.getSettings().setGeolocationEnabled(true);
				loadingWebView.setWebChromeClient(new WebChromeClient());
				loadingWebView.setWebViewClient(webViewClient);

				// This client replaces the plain one set just above. Geolocation prompts are
				// answered with a denial that the web view remembers for that origin, and
				// JavaScript alerts fall back to the web view's default handling.
				loadingWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onGeolocationPermissionsShowPrompt(String origin,
							GeolocationPermissions.Callback callback) {
						super.onGeolocationPermissionsShowPrompt(origin, callback);
						callback.invoke(origin, false, true);

					}

					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						Log.i("vmax", "onJsAlert");
						return false;
					}

				});

				ret = true;
			}

		} catch (Exception e) {
			mAdState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + e.getMessage());
		}

		return ret;
	}

	/**
	 * True when the mediation text names one of the full-screen video partners listed here, which
	 * decides reward handling; null gives false.
	 */
	private static boolean isInterstitialMediation(String mediation) {

		boolean isInterstitialMed = false;
		try {
			if (mediation != null) {
				if ((mediation.indexOf("VungleInterstitial") != -1
						|| mediation.indexOf("AdColonyInterstitial") != -1
						|| mediation.indexOf("ChartboostInterstitial") != -1
						|| mediation.indexOf("SupersonicRewardedVideo") != -1
						|| mediation.indexOf("UnityAdsRewardedVideo") != -1
						|| mediation.indexOf("SeventynineVideo") != -1
						|| mediation.indexOf("AppLovinRewardedVideo") != -1
						|| mediation.indexOf("PokktRewardVideo") != -1)) {
					isInterstitialMed = true;
				}

			}

		} catch (Exception e) {

		}

		return isInterstitialMed;
	}

	/**
	 * Reads the advertising id through reflection, so no compile-time dependency on Google Play
	 * services is needed; a missing class or any failure leaves the previous values. When the user
	 * limits ad tracking, the id is cleared.
	 */
	private void fetchAdvertisingId() {
		try {
			Class<?> googlePlayClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			int result = ((Number) googlePlayClass.getMethod("isGooglePlayServicesAvailable", Context.class)
					.invoke(null, context)).intValue();
			int success = ((Number) Class.forName("com.google.android.gms.common.ConnectionResult")
					.getField("SUCCESS").get(null)).intValue();

			if (result == success) {
				Object returnValue = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
						.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
				Class<?> infoClass = returnValue.getClass();
				isLimitAdTrackingEnabled = (Boolean) infoClass.getMethod("isLimitAdTrackingEnabled")
						.invoke(returnValue);

				if (!isLimitAdTrackingEnabled) {
					mAdvertisingId = (String) infoClass.getMethod("getId").invoke(returnValue);
					if (mAdvertisingId != null) {
						Log.d("vmax", "Device Advertisement Id: " + mAdvertisingId);
					}
				} else {
					mAdvertisingId = null;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inline banners must request one of nine fixed sizes through "sbd", compared ignoring case;
	 * without adSettings or without "sbd" the check fails, so inline banners cannot load without
	 * it.
	 */
	private boolean isValidInlineSize() {

		if (adSettings != null && adSettings.containsKey("sbd")) {

			String sbd = adSettings.get("sbd");

			if (sbd.equalsIgnoreCase("320x50") || sbd.equalsIgnoreCase("728x90")
					|| sbd.equalsIgnoreCase("480x320") || sbd.equalsIgnoreCase("480x800")
					|| sbd.equalsIgnoreCase("300x250") || sbd.equalsIgnoreCase("1024x600")
					|| sbd.equalsIgnoreCase("600x1024") || sbd.equalsIgnoreCase("800x480")
					|| sbd.equalsIgnoreCase("320x480")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only frame ads check. Each frame drawable is looked up by name in the app package;
	 * getIdentifier returns 0 for a missing name and getDrawable(0) throws, so a missing resource
	 * sets its flag to false.
	 */
	private void checkFrameResources() {
		if (isFrameAd()) {
			Resources res = this.getResources();

			try {
				int id = context.getResources().getIdentifier("vmax_frame_land", "drawable",
						context.getPackageName());
				res.getDrawable(id);
				isLandFramePresent = true;

			} catch (Exception e) {
				isLandFramePresent = false;
				Log.i("vmax", "Excep res not found : " + e);
			}

			try {
				int id = context.getResources().getIdentifier("vmax_frame_port", "drawable",
						context.getPackageName());
				res.getDrawable(id);
				isPortFramePresent = true;

			} catch (Exception e) {
				isPortFramePresent = false;
				Log.i("vmax", "Excep res not found : " + e);
			}

			try {
				int id = context.getResources().getIdentifier("vmax_close_frame", "drawable",
						context.getPackageName());
				res.getDrawable(id);
				isCloseFramePresent = true;

			} catch (Exception e) {
				isCloseFramePresent = false;
				Log.i("vmax", "Excep res not found : " + e);
			}

			try {
				int id = context.getResources().getIdentifier("vmax_close_small_frame", "drawable",
						context.getPackageName());
				res.getDrawable(id);
				isCloseSmallFramePresent = true;

			} catch (Exception e) {
				isCloseSmallFramePresent = false;
				Log.i("vmax", "Excep res not found : " + e);
			}
		}
	}

	/**
	 * Shows a loaded mediation ad: frees the view for new requests, fires the partner's
	 * impressions, reports the load, lets the selector show the ad and closes the placeholder.
	 */
	private void showMediationAd() {

		if (mediationSelector != null) {
			canRequestAd = true;
			fireMediationImpressions();
			markAdLoaded();
			mediationSelector.showAd();
			dismissDummyPopup();
		}
	}

	/**
	 * Returns the headers of the current response, or an empty AdConfig before one exists, so
	 * callers need no null check.
	 */
	final AdConfig getAdConfig() {
		if (adRequest != null && adRequest.adContent != null && adRequest.adContent.getHeaders() != null) {
			return adRequest.adContent.getHeaders();
		} else {
			return new AdConfig(null);
		}
	}

	private void applyServerCountryBlock() {
		try {
			if (cacheCountry != null && !cacheCountry.trim().equals("")) {
				applyCountryBlock(blockCountries, countryAttributes, blockCountryFlag, cacheCountry);
			} else {
				blockedByCountry = blockCountryFlag;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
				else
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

				countryPrefs.edit().putBoolean(countryFlagkey, blockedByCountry).commit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Launches the video activity, the frame variant for frame ads, with URL, spot id, close
	 * delay, orientation and, for frame ads, which frame drawables exist, plus reward data when a
	 * reward header is present. Both reward flags are set first so willDismissAd can settle the
	 * reward; a missing URL only sets the state to failed, without a listener callback.
	 */
	private void showVastAd() {

		Log.d("vmax", "Inside showVastAd: ");
		rewardPending = true;
		videoRewardPending = true;

		if (webContent != null && ((AdObject) webContent).getVideoUrl(getContext()) != null) {

			Log.d("vmax", "Inside showVastAd: " + ((AdObject) webContent).getVideoUrl(getContext()));

			// A showing placeholder is dismissed; otherwise the state goes straight to loaded, and
			// markAdLoaded after the launch sets it again and reports the load.
			if (dummyPopup != null && dummyPopup.isShowing()) {
				dismissDummyPopup();
			} else
				mAdState = AD_LOADED;

			Intent vidIntent = null;

			if (isFrameAd()) {
				vidIntent = new Intent(getContext(), VastBillBoardFrameActivity.class);
			} else {
				vidIntent = new Intent(getContext(), VastBillBoardActivity.class);
			}

			vidIntent.putExtra("video_url", ((AdObject) webContent).getVideoUrl(getContext()));
			vidIntent.putExtra("adSpotId", adSpotId);
			vidIntent.putExtra("close_delay", getAdConfig().getCloseDelay());
			vidIntent.putExtra("screen_orientation", getAdConfig().getScreenOrientation(requestedOrientation));
			vidIntent.putExtra("previous_orientation", previousOrientation);

			if (isFrameAd()) {

				vidIntent.putExtra("video_frame", isFrame);
				vidIntent.putExtra("video_port_frame", isPortFramePresent);
				vidIntent.putExtra("video_land_frame", isLandFramePresent);
				vidIntent.putExtra("video_close_frame", isCloseFramePresent);
				vidIntent.putExtra("video_close_small_frame", isCloseSmallFramePresent);
			}

			if (getAdConfig().getRewardHeader() != null) {
				vidIntent.putExtra("video_reward_amount", rewardAmount);
				vidIntent.putExtra("video_reward_header", getAdConfig().getRewardHeader().toString());
			}

			// The cast requires the view's context to be an Activity; the transition animation is
			// suppressed.
			getContext().startActivity(vidIntent);
			((Activity) getContext()).overridePendingTransition(0, 0);
			markAdLoaded();

			dismissDummyPopup();
		} else {
			Log.d("vmax", "Inside showVastAd no ad: ");
			mAdState = AD_LOAD_FAILED;
		}
	}

	/**
	 * Moves the loaded web view on screen: interstitials hand it to HtmlAdContent.showAd, banners
	 * replace this layout's children with it centered and restart refreshing. markAdLoaded then
	 * reports the load, and the web view's touches go to onTouch for interaction callbacks.
	 */
	final void showWebViewAd() {

		try {
			// The swap happens first, so even if showing fails the loading web view is not reused.
			displayedWebView = loadingWebView;
			loadingWebView = null;

			if (uxType == UX_INTERSTITIAL) {

				if (dummyPopup != null && dummyPopup.isShowing()) {
					dismissDummyPopup();

				} else
					mAdState = AD_LOADED;

				displayedWebView.setBackgroundColor(Color.parseColor(webViewColor));

				((HtmlAdContent) adRequest.adContent).showAd(displayedWebView, isLandscapeShown, webViewColor);
				webViewClient.markReady(false);

			} else {
				RelativeLayout.LayoutParams params = null;

				try {

					removeAllViews();

					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);

					displayedWebView.setBackgroundColor(Color.parseColor(bannerBgColor));
					// Inline banners with a scale percentage zoom the page through JavaScript by
					// scale/100, so scale 75 sets zoom 0.75; the layout stays wrap-content.
					if (uxType == UX_BANNER && isInlineDisplay && adSettings != null) {
						Log.d("vmax", "Apply AdSettings: ");
						if (adSettings.containsKey("sbd")) {

							String sbd = adSettings.get("sbd");

							String[] splitSbd = sbd.split("x");

							float intwidth = Integer.parseInt(splitSbd[0]);
							float intheight = Integer.parseInt(splitSbd[1]);

							if (adSettings.containsKey("scale")) {

								String scale = adSettings.get("scale");

								Log.d("vmax", "scale: " + scale);

								float intscale = Integer.parseInt(scale);

								Log.d("vmax", "scalewidth: " + (int) (intwidth / 100 * intscale));
								Log.d("vmax", "scaleheight: " + (int) (intheight / 100 * intscale));

								params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.CENTER_IN_PARENT);

								displayedWebView.loadUrl("javascript:document.body.style.zoom=" + (intscale / 100));

								displayedWebView.setLayoutParams(params);
							}
						}
					}

					addView(displayedWebView, params);
					webViewClient.markReady(false);

					if (refreshController != null) {
						if (refreshEnabled && getAdConfig().getRefreshRate() > 0) {
							refreshController.setAllowShortInterval(true);
							setRefreshRate(getAdConfig().getRefreshRate());
						} else {
							refreshController.setAllowShortInterval(false);
						}

						refreshController.startRefresh();
					}

				} catch (Exception e) {
					// If inline setup throws, the web view is still added with the params built so
					// far and refreshing still restarts.
					addView(displayedWebView, params);
					webViewClient.markReady(false);

					if (refreshController != null) {
						if (refreshEnabled && getAdConfig().getRefreshRate() > 0) {
							refreshController.setAllowShortInterval(true);
							setRefreshRate(getAdConfig().getRefreshRate());
						} else {
							refreshController.setAllowShortInterval(false);
						}

						refreshController.startRefresh();
					}
				}

			}

			markAdLoaded();
			displayedWebView.clearCache(true);
			displayedWebView.setOnTouchListener(this);

		} catch (Exception e) {
			mAdState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + e.getMessage());
		}

	}

	/**
	 * Reads daily-max-view and reward-amount as strings from the "video" object of the reward
	 * header: {"video":{"daily-max-view":"5","reward-amount":"10"}} gives a cap of 5 and a reward
	 * of 10. Any parse error keeps the previous values.
	 */
	void parseRewardConfig() {
		try {
			if (getAdConfig().getRewardHeader() != null) {
				String rewardHeader = getAdConfig().getRewardHeader().toString();
				JSONObject rewardObj = new JSONObject(rewardHeader);
				if (rewardObj.has("video")) {
					JSONObject videoObj = rewardObj.getJSONObject("video");
					dailyMaxView = Long.parseLong(videoObj.getString("daily-max-view"));
					rewardAmount = Long.parseLong(videoObj.getString("reward-amount"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reports an interaction on touch-down and returns false so the web view still handles the
	 * touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN && adListener != null) {
			adListener.didInteractWithAd(VmaxAdView.this);
		}

		return false;
	}

	/**
	 * Clears isClickTracked unless the header value is exactly "1"; it only becomes true again on
	 * an exception, so once cleared it stays false for this view.
	 */
	final boolean isClickTrackingEnabled() {

		try {
			if (getAdConfig().getClickTracking() != null) {
				if (!getAdConfig().getClickTracking().toString().equals("1")) {
					isClickTracked = false;
				}
			} else {
				isClickTracked = false;
			}
		} catch (Exception e) {
			isClickTracked = true;
		}

		return isClickTracked;
	}

	/**
	 * Requests every impression URL on a new thread. URLs are stored under the keys "0", "1" and
	 * so on, and the map is cleared and dropped afterwards, so each set fires at most once.
	 */
	private void fireMediationImpressions() {

		new Thread() {
			@Override
			public void run() {

				if (mediationSelector != null) {
					try {

						if (mediationSelector.mediationImpUrls != null
								&& mediationSelector.mediationImpUrls.size() > 0) {
							for (int i = 0; i < mediationSelector.mediationImpUrls.size(); i++) {
								String impression = mediationSelector.mediationImpUrls
										.get(String.valueOf(i));

								Log.i("vmax", "Mediation impression url: " + impression);

								Log.i("vmax", "Mediation impression Request header: "
										+ UserAgentHelper.getHeaders(VmaxAdView.context));

								(new RequestManager()).new StringRequest(0, impression.trim(), null, null,
										UserAgentHelper.getHeaders(VmaxAdView.context), 0).execute(new String[0]);
							}

							mediationSelector.mediationImpUrls.clear();
							mediationSelector.mediationImpUrls = null;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Refresh loads suppress adViewDidLoadAd through refreshRequested, which is cleared afterwards
	 * so the next user load reports normally.
	 */
	private void markAdLoaded() {
		mAdState = AD_LOADED;
		try {
			if (countDownTimer != null) {
				timerCancelled = true;
				countDownTimer.onFinish();
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
		}

		if (adListener != null && !refreshRequested) {
			adListener.adViewDidLoadAd(this);
		}
		refreshRequested = false;
	}

	/**
	 * Reports a cached ad once a listener exists and then runs a showAd that was requested while
	 * loading.
	 */
	final void markAdCached() {
		mAdState = AD_CACHED;
		if (adListener != null) {
			isCached = true;
			try {
				if (countDownTimer != null) {
					timerCancelled = true;
					countDownTimer.onFinish();
					countDownTimer.cancel();
					countDownTimer = null;
				}
			} catch (Exception e) {
			}
			adListener.adViewDidCacheAd(this);
		}

		if (pendingShow) {
			pendingShow = false;
			showAd();
		}

	}

	/**
	 * Shows a full-screen placeholder while an interstitial loads. For a requested orientation on
	 * a non-frame ad it also locks the activity to it and records that in isLandscapeShown; frame
	 * ads keep the current orientation.
	 */
	private void showDummyPopup() {
		try {

			Log.i("vmax", "showDummyPopup");

			if (requestedOrientation != -1) {
				if (!isFrameAd()) {
					((Activity) getContext()).setRequestedOrientation(requestedOrientation);
					Log.i("vmax", "showDummyPopup mRequestedOrientation");
					isLandscapeShown = true;
				} else {
					isLandscapeShown = false;
				}
			} else {
				isLandscapeShown = false;
			}

			final RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							getResources().getIdentifier("vmax_billboard_layout", "layout",
									getContext().getPackageName()),
							null);

			// The close button looks its id up by name in the app's layout and cancels the request
			// when tapped.
			closeButton = (ImageView) layout.findViewById(
					context.getResources().getIdentifier("iv_cancel_button", "id", context.getPackageName()));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("vmax", "mBillBoardCloseBtn onClick");
					cancelAdOnTimeout();
				}
			});

			final WebView webView = new WebView(getContext());
			webView.setBackgroundColor(getResources().getColor(android.R.color.black));

			// The black web view is added after layout at index 0, so it sits under the close
			// button.
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.addView(webView, 0);
				}
			});
			dummyPopup = new PopupWindow(layout, RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT, true);

			dummyPopup.setFocusable(true);
			dummyPopup.setOutsideTouchable(true);
			dummyPopup.getContentView().setFocusableInTouchMode(true);

			((Activity) getContext()).findViewById(android.R.id.content).post(new Runnable() {
				@Override
				public void run() {
					if (mAdState != AD_LOAD_FAILED && !dummyPopup.isShowing() && isResumed) {
						try {
							dummyPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
						} catch (Exception e) {
						}
					}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Each timer gets timeOut in milliseconds and the 1000 ms step; cache requests use the cache
	 * timer, load requests the banner or interstitial timer.
	 */
	private void startMediationTimer() {

		countDownTimer = new CacheAdTimer(this, timeOut, timeoutMultiplier).start();
	}

	private void startBannerTimer() {

		countDownTimer = new BannerAdTimer(this, timeOut, timeoutMultiplier).start();
	}

	private void startInterstitialTimer() {

		countDownTimer = new InterstitialAdTimer(this, timeOut, timeoutMultiplier).start();
	}

	/**
	 * During a mediation load the placeholder closes at once; in any other state the close is
	 * posted with a 2-second delay. Both only act while the host is resumed.
	 */
	final void dismissDummyPopup() {

		Log.i("vmax", "Inside dismissDummyPopup");

		try {

			if (mAdState == AD_MEDIATION) {
				if (dummyPopup != null && dummyPopup.isShowing()) {
					if (isResumed)
						dummyPopup.dismiss();
				} else {
					if (dummyPopup != null) {
						if (isResumed)
							dummyPopup.dismiss();
					}
				}
			} else {
				if (dummyPopup != null && dummyPopup.isShowing()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isResumed)
								dummyPopup.dismiss();
						}
					}, 2000);
				} else {
					if (dummyPopup != null) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isResumed)
									dummyPopup.dismiss();
							}
						}, 2000);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	private static boolean isBlankOrMissing(String value) {
		return value == null;
	}

	private boolean isNotNativeUx() {
		return uxType != VmaxAdView.UX_NATIVE;
	}

	/**
	 * Reached only when the saved day is today, a cap is stored and non-zero, and today's count is
	 * at least the cap: cap 3 with 3 views is reached, cap 0 never is, and a new day or no saved
	 * day is not reached.
	 */
	private boolean isDailyLimitReached() {

		boolean isReached = false;

		try {
			SharedPreferences prefs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences(adSpotId, Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences(adSpotId, Context.MODE_PRIVATE);

			Date date = new Date();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String newDate = sdf.format(date);

			String savedDate = null;
			if (prefs.contains(cappingDateKey)) {
				savedDate = prefs.getString(cappingDateKey, newDate);
			}

			if (savedDate != null && savedDate.equals(newDate)) {
				long maxView;
				if (prefs.contains(maxImpressionKey))
					maxView = prefs.getLong(maxImpressionKey, dailyMaxView);
				else
					maxView = 0;

				long todaysCount = prefs.contains(impressionCountKey) ? prefs.getLong(impressionCountKey, 0) : 0;

				if (maxView != 0 && todaysCount >= maxView)
					isReached = true;
			}
		} catch (Exception e) {

		}

		return isReached;
	}

	/**
	 * Informs the user that the daily rewarded-video cap is used up; it changes no state.
	 */
	private void showLimitExceedDialog() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle("Limit Exceed");

			if (rewardVideo != null && rewardVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_alert);
			}

			builder.setMessage("You've exhausted your daily limit of rewarded video");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * Asks before a rewarded ad. Yes counts the impression and shows the server VAST ad when the
	 * content is a non-mediation AdSession, otherwise the mediation ad; No destroys the partner
	 * view, frees the view for a new request and reports a dismissal.
	 */
	private void showPreRewardDialog() {

		try {

			String preMessage = RewardVideoDelegate.preMessage;

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(RewardVideoDelegate.preTitle);

			if (rewardVideo != null && rewardVideo.getWalletElement().iconid != 0) {
				builder.setIcon(rewardVideo.getWalletElement().iconid);
			} else {
				builder.setIcon(android.R.drawable.ic_dialog_info);
			}

			if (preMessage.indexOf("<rewardAmt>") != -1) {
				String rewardAmtStr = String.valueOf(rewardAmount);
				preMessage = preMessage.replace("<rewardAmt>", rewardAmtStr);
			}

			if (preMessage.indexOf("<currencyName>") != -1) {
				String currency = rewardVideo.getWalletElement().keyName;

				preMessage = preMessage.replace("<currencyName>", currency);
			}

			builder.setMessage(preMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
					dialog.dismiss();
					recordImpression();
					if (adRequest != null && adRequest.adContent instanceof AdSession && !adRequest.mediation) {
						willPresentAd();
						showVastAd();
					} else {
						willPresentAd();
						showMediationAd();
					}

				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
					if (mediationSelector != null) {
						mediationSelector.destroyView();
					}
					canRequestAd = true;

					willDismissAd();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception e) {
		}
	}

	/**
	 * Download the ad in background
	 */
	public void cacheAd() {
		try {

			// Resets all per-request native, fallback and VAST state and forgets any requested
			// orientation before the gates run.
			isCancelled = false;
			isLoadRequest = false;

			isRecommendedNative = false;
			clickTrackers = null;
			impTrackers = null;
			isMediationFallback = false;
			isBackupAd = false;
			nativeLoaded = false;
			nativeAdObject = null;
			nativeAdCache = null;
			vastAd = null;

			if (nativeBitmap != null) {
				nativeBitmap = null;
			}

			requestedOrientation = -1;
			previousOrientation = ((Activity) getContext()).getRequestedOrientation();

			// "rr" marks refresh loads only, so a cache request removes it.
			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			// The gates run in a fixed order and the first failing one reports through
			// didFailedToCacheAd, because isLoadRequest is false.
			checkSessionLimit();

			if (!Utility.isInternetOn(context)) {
				Log.i("vmax", "No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
			} else if (isAdBlocked()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
			} else if (!isValidSessionCount) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
			} else if (!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
			} else if (isDailyLimitReached()) {
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
			} else if (uxType == UX_BANNER && isInlineDisplay && !isValidInlineSize()) {
				Log.i("vmax", "Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
			} else {

				Log.i("vmax", "cacheAd shown Ad:: " + canRequestAd);

				if (canRequestAd) {

					if (adSettings != null) {
						// "an" is 2 for cache requests and 1 for load requests.
						adSettings.put("an", "2");
					} else {
						adSettings = new HashMap<String, String>();
						adSettings.put("an", "2");
					}

					isCached = false;
					timerCancelled = false;

					startMediationTimer();

					// Only banners with refresh turned off, interstitials and native placements
					// send a request from here.
					if (uxType == UX_BANNER && !refreshEnabled) {

						isLoadRequest = false;
						isCancelled = false;
						canRequestAd = false;

						if (mediationSelector != null)
							mediationSelector.onDestroy();

						startAdDownload(getAdConfig().getExtras(),
								getContext().getResources().getConfiguration().orientation);
					} else if (uxType == UX_INTERSTITIAL || uxType == UX_NATIVE) {
						isLoadRequest = false;
						isCancelled = false;
						canRequestAd = false;

						startAdDownload(getAdConfig().getExtras(),
								getContext().getResources().getConfiguration().orientation);
					}

				} else if (isCached) {
					// An ad already cached by an earlier call is only reported again.
					if (adListener != null) {
						Log.i("vmax", "Ad is already cached");
						try {
							if (countDownTimer != null) {
								timerCancelled = true;
								countDownTimer.onFinish();
								countDownTimer.cancel();
								countDownTimer = null;
							}

						} catch (Exception e) {
						}
						adListener.adViewDidCacheAd(VmaxAdView.this);
					}
				} else {
					Log.i("vmax", "Ad request still in process");
				}
			}

		} catch (Exception e) {
			didFailedToLoadAd("Cannot cache Ad.Please check your integration.");
		}
	}

	/**
	 * Same flow as cacheAd but keeps the given orientation for the placeholder, the frame checks
	 * and the video activity.
	 */
	public void cacheAdWithOrientation(int orientation) {
		try {
			this.requestedOrientation = orientation;
			isMediationFallback = false;
			isBackupAd = false;
			isRecommendedNative = false;
			clickTrackers = null;
			impTrackers = null;
			nativeLoaded = false;
			nativeAdObject = null;
			nativeAdCache = null;
			isCancelled = false;
			isLoadRequest = false;
			vastAd = null;

			if (nativeBitmap != null) {
				nativeBitmap = null;
			}

			previousOrientation = ((Activity) getContext()).getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			checkSessionLimit();

			if (!Utility.isInternetOn(context)) {
				Log.i("vmax", "No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
			} else if (isAdBlocked()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
			} else if (!isValidSessionCount) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
			} else if (!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
			} else if (isDailyLimitReached()) {
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
			} else if (uxType == UX_BANNER && isInlineDisplay && !isValidInlineSize()) {
				Log.i("vmax", "Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
			} else if (canRequestAd) {

				if (adSettings != null) {
					adSettings.put("an", "2");
				} else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "2");
				}

				isCached = false;
				timerCancelled = false;

				startMediationTimer();

				if (uxType == UX_BANNER && !refreshEnabled) {

					isLoadRequest = false;
					isCancelled = false;
					canRequestAd = false;

					if (mediationSelector != null)
						mediationSelector.onDestroy();

					startAdDownload(getAdConfig().getExtras(),
							getContext().getResources().getConfiguration().orientation);
				} else if (uxType == UX_INTERSTITIAL || uxType == UX_NATIVE) {
					isLoadRequest = false;
					isCancelled = false;
					canRequestAd = false;

					startAdDownload(getAdConfig().getExtras(),
							getContext().getResources().getConfiguration().orientation);
				}
			} else if (isCached) {
				if (adListener != null) {
					Log.i("vmax", "Ad is already cached");
					try {
						if (countDownTimer != null) {
							timerCancelled = true;
							countDownTimer.onFinish();
							countDownTimer.cancel();
							countDownTimer = null;
						}
					} catch (Exception e) {
					}
					adListener.adViewDidCacheAd(VmaxAdView.this);
				}
			} else {
				Log.i("vmax", "Ad request still in process");
			}

		} catch (Exception e) {
			didFailedToLoadAd("Cannot cache Ad.Please check your integration.");
		}
	}

	/**
	 * Acts only in a cached, sent, loaded or cached-mediation state. It returns to STATE_DEFAULT,
	 * sets isCancelled so showAd refuses the ad, tears down the web view, partner view, cached
	 * view, VAST markup and any playing server video, and reports willDismissAd.
	 */
	public void cancelAd() {
		try {
			Log.i("vmax", "cancelAd ");
			if (mAdState.equals(AD_CACHED) || mAdState.equals(AD_REQUEST_SENT) || mAdState.equals(AD_LOADED)
					|| mAdState.equals(AD_CACHE_MEDIATION)) {

				mAdState = STATE_DEFAULT;

				isCancelled = true;

				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				dismissDummyPopup();

				if (uxType == UX_BANNER) {
					stopRefresh();
				}

				if (uxType == UX_NATIVE) {
					nativeAd = null;
				}

				if (displayedWebView != null) {
					displayedWebView.destroy();
					displayedWebView = null;
				}

				if (mediationSelector != null) {
					mediationSelector.destroyView();
					mediationSelector = null;
				}

				if (cachedView != null) {
					cachedView = null;
				}

				if (vastAd != null) {
					vastAd.setVastMarkup(null);
					vastAd = null;
					setVastAD(null);
				}

				if (adRequest != null && adRequest.adContent instanceof AdSession) {
					Log.i("vmax", "Cancel Vast Video Ad");
					AdSession nativeVast = AdCacheManager.getCache().getVastAds().get(adSpotId);
					nativeVast.getPlayerActivity().finish();
				}

				removeAllViews();

				willDismissAd();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Frees the view for a new request and marks the native ad as failed, without any listener
	 * callback.
	 */
	public void cancelRenderingNativeAd() {

		Log.d("vmax", "cancelRenderingNativeAd ");
		canRequestAd = true;
		mAdState = AD_LOAD_FAILED;

	}

	/**
	 * Central failure path: frees the view for a new request, stops the timer and reports
	 * didFailedToLoadAd for load requests or didFailedToCacheAd for cache requests, except during
	 * a refresh. Banners then restart refreshing, other placements get the earlier activity
	 * orientation back, and the placeholder closes at once.
	 */
	public void didFailedToLoadAd(String error) {
		try {
			canRequestAd = true;
			// The progress bar is only hidden while it is still attached; removeAllViews elsewhere
			// can detach it.
			if (progressBar.getParent() != null) {
				progressBar.setVisibility(View.GONE);
				requestLayout();
			}
			mAdState = AD_LOAD_FAILED;
			if (countDownTimer != null) {
				timerCancelled = true;
				countDownTimer.onFinish();
				countDownTimer.cancel();
				countDownTimer = null;
			}
			if (adListener != null && !refreshRequested) {
				if (isLoadRequest) {
					adListener.didFailedToLoadAd(error);
				} else {
					adListener.didFailedToCacheAd(error);
				}
				// The loading web view is dropped only when a listener was told of the failure.
				loadingWebView = null;
			}
			refreshRequested = false;
			if (uxType == UX_BANNER && refreshController != null) {
				if (refreshEnabled && getAdConfig().getRefreshRate() > 0) {
					refreshController.setAllowShortInterval(true);
					setRefreshRate(getAdConfig().getRefreshRate());
				} else {
					refreshController.setAllowShortInterval(false);
				}
				refreshController.startRefresh();
			} else {
				((Activity) getContext()).setRequestedOrientation(previousOrientation);
			}
			dismissDummyPopupImmediat();
		} catch (Exception e) {
		}
	}

	public void didInteractWithAd() {
		Log.i("vmax", "Inisde didInteractWithAd");
		if (adListener != null) {
			adListener.didInteractWithAd(this);
		}
	}

	/**
	 * Closes the placeholder without the delay used by dismissDummyPopup, but only while resumed.
	 */
	public void dismissDummyPopupImmediat() {
		if (dummyPopup != null && dummyPopup.isShowing() && isResumed) {
			dummyPopup.dismiss();
		}
	}

	/**
	 * Counts one session end: the stored countdown from setShowAdsSessionCount goes from 3 to 2
	 * and ads stay blocked; when it is already 0 the session becomes valid. It also destroys any
	 * partner view and clears its popup flag.
	 */
	public void finish() {

		try {
			SharedPreferences prefs = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_PRIVATE);

			if (prefs.contains("startAfterCount_start")) {
				int startAfterCount = prefs.getInt("startAfterCount_start", sessionCount);

				if (startAfterCount > 0) {
					startAfterCount = startAfterCount - 1;
					prefs.edit().putInt("startAfterCount_start", startAfterCount).commit();
					isValidSessionCount = false;
				} else {
					isValidSessionCount = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValidSessionCount = true;
		}

		if (mediationSelector != null) {
			mediationSelector.destroyView();
			mediationSelector.isPopUp = false;
		}
	}

	/**
	 * Get ad spot id
	 *
	 * @return
	 */
	public String getAdSpotId() {
		return adSpotId;
	}

	/**
	 * Get Ad State
	 *
	 * @return
	 */
	public String getAdState() {
		return mAdState;
	}

	/**
	 * "Banner" when the current config's ad type equals UX_BANNER, otherwise "Billboard".
	 */
	public String getAdType() {
		return getAdConfig() != null && getAdConfig().getAdType() == UX_BANNER ? "Banner" : "Billboard";
	}

	/**
	 * Reads the flag stored by setDisplayOffline, false when unset or unreadable; it also updates
	 * the displayOffline field.
	 */
	public boolean getDisplayOffline() {
		try {
			SharedPreferences prefs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences("vmax_viewMandatory", Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences("vmax_viewMandatory", Context.MODE_PRIVATE);

			displayOffline = prefs.getBoolean("viewMandatoryKey", false);

		} catch (Exception e) {
			e.printStackTrace();
			displayOffline = false;
		}

		return displayOffline;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}

	public Offerwall getOfferwall() {
		return offerwall;
	}

	/**
	 * Banner is tested first and frame before native, so a frame ad, stored as an interstitial,
	 * reports FRAME.
	 */
	public PlacementType getPlacementType() {
		if (uxType == UX_BANNER) {
			return PlacementType.BANNER;
		} else if (isFrame) {
			return PlacementType.FRAME;
		} else if (uxType == UX_NATIVE) {
			return PlacementType.NATIVE;
		} else {
			return PlacementType.INTERSTITIAL;
		}
	}

	public int getPreviousOrientation() {
		return previousOrientation;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getRequestedOrientation() {
		return requestedOrientation;
	}

	public RewardVideo getRewardedVideo() {
		return this.rewardVideo;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public int getUxType() {
		return this.uxType;
	}

	/**
	 * Hides an ad that is playing: the one rewarded partner matched by substring is hidden by its
	 * selector, and a server VAST video has its player activity finished. isAdHidden is set in
	 * every case so the next showAd can re-present a mediation ad; the result says whether
	 * anything was hidden.
	 */
	public boolean hideAd() {

		Log.i("vmax", "hideAd");

		boolean ret;
		isAdHidden = true;

		if (mediationSelector != null && mediationSelector.mediation != null
				&& mediationSelector.mediation.indexOf("UnityAdsRewardedVideo") != -1) {
			Log.i("vmax", "Hide Mediation Video Ad");
			mediationSelector.hideAd();
			ret = true;
		} else if (adRequest != null && adRequest.adContent instanceof AdSession) {
			Log.i("vmax", "Hide Vast Video Ad");
			AdSession nativeVast = AdCacheManager.getCache().getVastAds().get(adSpotId);
			nativeVast.getPlayerActivity().finish();
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Only a loaded banner is hidden, and its refresh pauses until showBanner.
	 */
	public void hideBanner() {

		if (uxType == UX_BANNER && mAdState == AD_LOADED) {
			Log.i("vmax", "hide banner");
			this.setVisibility(View.GONE);
			pauseRefresh();
		}
	}

	public void initOfferWall(Offerwall offerWall) {
		this.offerwall = offerWall;
	}

	public void initRewardedVideo(RewardVideo rewardVid) {
		this.rewardVideo = rewardVid;
	}

	public boolean isFrameAd() {
		return isFrame;
	}

	public boolean isNativeAd() {
		return isNativeUx;
	}

	/**
	 * True when a request carried an explicit orientation.
	 */
	public boolean isSpecificOrientation() {
		return requestedOrientation != -1;
	}

	/**
	 * Download the ad in background
	 */
	public void loadAd() {
		try {

			// Load flow: the same gates as cacheAd plus a native check, since native ads must be
			// cached first; a reached daily cap can also show the limit dialog.
			checkSessionLimit();

			// Set before the gates so a gate failure reports through didFailedToLoadAd.
			isLoadRequest = true;

			isMediationFallback = false;
			isBackupAd = false;
			vastAd = null;

			requestedOrientation = -1;
			previousOrientation = ((Activity) getContext()).getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			if (!Utility.isInternetOn(context)) {
				Log.i("vmax", "No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
			} else if (isAdBlocked()) {
				Log.i("vmax", "Block ad feature enabled");
				didFailedToLoadAd("Block ad feature enabled");
			} else if (!isValidSessionCount) {
				Log.i("vmax", "block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
			} else if (!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");

				didFailedToLoadAd("Block country feature enabled");
			} else if (!isNotNativeUx()) {
				didFailedToLoadAd(
						"Wrong Api usage for Native Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
			} else if (isDailyLimitReached()) {
				if (rewardVideo != null && rewardVideo.getDelegate().handleImpressionCapPopup()) {
					showLimitExceedDialog();
				}
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
			} else if (uxType == UX_BANNER && isInlineDisplay && !isValidInlineSize()) {
				Log.i("vmax", "Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
			} else if (canRequestAd) {

				if (adSettings != null) {
					adSettings.put("an", "1");
				} else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "1");
				}

				isCancelled = false;
				isLoadRequest = true;
				canRequestAd = false;
				isCached = false;
				timerCancelled = false;

				// Interstitials show the progress bar and placeholder right away and reset the
				// state so startAdDownload proceeds; banners destroy the previous partner and
				// start their own timer.
				if (uxType == UX_INTERSTITIAL) {
					if (progressBar != null && progressBar.getParent() != null)
						progressBar.setVisibility(View.VISIBLE);
					mAdState = STATE_DEFAULT;
					showDummyPopup();
					startInterstitialTimer();
				}

				if (uxType == UX_BANNER) {
					if (mediationSelector != null) {
						mediationSelector.onDestroy();
					}
					startBannerTimer();
				}

				// A load triggered by the refresh timer sends "rr" as 1.
				if (refreshRequested) {
					if (adSettings != null) {
						adSettings.put("rr", "1");
					} else {
						adSettings = new HashMap<String, String>();
						adSettings.put("rr", "1");
					}
				}

				startAdDownload(getAdConfig().getExtras(), getContext().getResources().getConfiguration().orientation);
			} else if (isCached) {
				if (adListener != null) {
					Log.i("vmax", "Ad is already cached using cacheAd() function, use showAd()function to show Ad");
					try {
						if (countDownTimer != null) {
							timerCancelled = true;
							countDownTimer.onFinish();
							countDownTimer.cancel();
							countDownTimer = null;
						}
					} catch (Exception e) {
					}
					adListener.adViewDidCacheAd(VmaxAdView.this);
				}
			} else {
				Log.i("vmax", "Ad request still in process");
			}

		} catch (Exception e) {
			didFailedToLoadAd("Cannot load Ad.Please check your integration.");
		}
	}

	/**
	 * Download the ad in background
	 */
	public void loadAdWithOrientation(int orientation) {
		try {
			isMediationFallback = false;
			isBackupAd = false;
			vastAd = null;
			// The requested orientation is applied to the activity by showDummyPopup and checked
			// against the available frames for frame ads.
			requestedOrientation = orientation;
			previousOrientation = ((Activity) getContext()).getRequestedOrientation();

			if (adSettings != null && adSettings.containsKey("rr")) {
				adSettings.remove("rr");
			}

			isCancelled = false;
			isLoadRequest = true;
			checkSessionLimit();
			if (!Utility.isInternetOn(context)) {
				Log.i("vmax", "No Internet Connection.Please enable your network connection to get Ads.");
				didFailedToLoadAd("No Internet Connection.Please enable your network connection to get Ads.");
			} else if (isAdBlocked()) {
				Log.i("vmax", "Block ad feature enabled");

				didFailedToLoadAd("Block ad feature enabled");
			} else if (!isValidSessionCount) {
				Log.i("vmax", "Block Ads for session feature enabled");
				didFailedToLoadAd("Block Ads for session feature enabled");
			} else if (!isCountryAllowed()) {
				Log.i("vmax", "Block country feature enabled");
				didFailedToLoadAd("Block country feature enabled");
			} else if (!isNotNativeUx()) {
				didFailedToLoadAd(
						"Wrong Api usage for Native Ad. Please use CacheAd() on adView to prefetch the ad and render it later.");
			} else if (isDailyLimitReached()) {
				if (rewardVideo != null && rewardVideo.getDelegate().handleImpressionCapPopup()) {
					showLimitExceedDialog();
				}
				didFailedToLoadAd("Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video");
			} else if (uxType == UX_BANNER && isInlineDisplay && !isValidInlineSize()) {
				Log.i("vmax", "Cannot request Ad due to invalid Inline Ad Settings");
				didFailedToLoadAd("Cannot request Ad due to invalid Inline Ad Settings.");
			} else if (canRequestAd) {

				if (adSettings != null) {
					adSettings.put("an", "1");
				} else {
					adSettings = new HashMap<String, String>();
					adSettings.put("an", "1");
				}

				isLoadRequest = true;
				canRequestAd = false;
				isCached = false;
				timerCancelled = false;

				if (uxType == UX_INTERSTITIAL) {
					if (progressBar != null && progressBar.getParent() != null)
						progressBar.setVisibility(View.VISIBLE);
					mAdState = STATE_DEFAULT;
					showDummyPopup();
					startInterstitialTimer();
				}

				if (uxType == UX_BANNER) {
					if (mediationSelector != null) {
						mediationSelector.onDestroy();
					}
					startBannerTimer();
				}

				if (refreshRequested) {
					if (adSettings != null) {
						adSettings.put("rr", "1");
					} else {
						adSettings = new HashMap<String, String>();
						adSettings.put("rr", "1");
					}
				}

				startAdDownload(getAdConfig().getExtras(), getContext().getResources().getConfiguration().orientation);
			} else if (isCached) {
				if (adListener != null) {
					Log.i("vmax", "Ad is already cached using cacheAd() function, use showAd()function to show Ad");
					try {
						if (countDownTimer != null) {
							timerCancelled = true;
							countDownTimer.onFinish();
							countDownTimer.cancel();
							countDownTimer = null;
						}
					} catch (Exception e) {
					}
					adListener.adViewDidCacheAd(VmaxAdView.this);
				}
			} else {
				Log.i("vmax", "Ad request still in process");
			}

		} catch (Exception e) {
			didFailedToLoadAd("Cannot load Ad.Please check your integration.");
		}
	}

	public void onAdCollapsedVmax() {
		if (adListener != null) {
			adListener.onAdCollapsed();
		}
	}

	public void onAdExpandVmax() {
		if (adListener != null) {
			adListener.onAdExpand();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Log.i("vmax", "onAttachedToWindow");
	}

	/**
	 * call this api on back pressed.
	 */
	public void onBackPressed() {
		// Closes a partner ad shown as a popup and reports the dismissal; otherwise it does
		// nothing and leaves the back press to the host.
		if (mediationSelector != null && mediationSelector.isPopUp) {
			mediationSelector.destroyView();
			mediationSelector.isPopUp = false;
			willDismissAd();
		}
	}

	/**
	 * Only acts for a loaded interstitial: a mediation popup is told of the change, and an HTML
	 * frame ad re-lays out when the config fixes no orientation, that is when getScreenOrientation
	 * returns -1.
	 */
	public void onConfigurationChanged() {

		Log.d("vmax", "Inside onConfigurationChanged12: " + getAdState());
		Log.d("vmax", "Inside onConfigurationChanged12: " + uxType);

		if (uxType == VmaxAdView.UX_INTERSTITIAL && mAdState.equals(AD_LOADED)) {

			if (adRequest.mediation) {
				if (mediationSelector != null && mediationSelector.isPopUp) {
					mediationSelector.onConfigurationChanged();
				}
			} else if (isFrameAd() && getAdConfig() != null && adRequest.adContent instanceof HtmlAdContent
					&& getAdConfig().getScreenOrientation(getRequestedOrientation()) == -1) {
				((HtmlAdContent) adRequest.adContent).onOrientationChanged();
			}
		}
	}

	/**
	 * Clears this layout and lets the partner release its resources.
	 */
	public void onDestroy() {

		Log.i("vmax", "vmax onDestroy");

		removeAllViews();

		if (mediationSelector != null) {
			if (mediationSelector.isPopUp)
				mediationSelector.isPopUp = false;

			mediationSelector.onDestroy();
		}

	}

	/**
	 * Releases the refresh timer and stops the static HtmlAdContent tracker, which all views
	 * share; errors, including from the super call, are swallowed.
	 */
	@Override
	protected void onDetachedFromWindow() {

		try {
			if (refreshController != null) {
				refreshController.release();
			}
			if (HtmlAdContent.tracker != null && HtmlAdContent.tracker.isActive()) {
				HtmlAdContent.tracker.stop();
			}

			super.onDetachedFromWindow();
		} catch (Exception e) {
		}
	}

	public void onNewIntent(Intent intent) {
		if (mediationSelector != null && mediationSelector.isPopUp) {
			mediationSelector.onNewIntent(intent);
		}

	}

	/**
	 * The host must forward its lifecycle here; while paused, popups are neither shown nor
	 * dismissed, and partners and native video pause too.
	 */
	public void onPause() {
		isResumed = false;
		if (mediationSelector != null)
			mediationSelector.onPause();

		if (uxType == UX_NATIVE && nativeAdObject != null && nativeMediaView != null) {
			nativeMediaView.handlePauseVideo();
		}

	}

	public void onResume() {
		isResumed = true;

		if (mediationSelector != null)
			mediationSelector.onResume();

		if (uxType == UX_NATIVE && nativeAdObject != null && nativeMediaView != null) {
			nativeMediaView.handleResumeVideo();
		}

		// A placeholder left from a load that finished while paused is closed on resume.
		if (mAdState.equals(AD_LOADED))
			dismissDummyPopup();

	}

	/**
	 * Called when the loading web view has finished markup loaded by WebContentLoadTask. For
	 * non-HTML content a banner load is shown, an interstitial load runs the config script and
	 * tells the content it is ready, and a cache request is marked cached; for HTML content only
	 * non-banners get the ready notice.
	 */
	@Override
	public void onWVLoaded() {
		try {
			if (!isHtmlAd) {
				if (isLoadRequest) {
					if (uxType == UX_BANNER) {
						showAd();
					} else {
						if (!TextUtils.isEmpty(getAdConfig().getScript()) && displayedWebView != null) {
							displayedWebView.loadUrl("javascript:" + getAdConfig().getScript());
						}
						notifyMraidReady();
					}
				} else {
					markAdCached();
				}
			} else if (uxType != UX_BANNER) {
				notifyMraidReady();
			}
		} catch (Exception e) {
			mAdState = AD_LOAD_FAILED;
			didFailedToLoadAd("VmaxAdView failed." + e.getMessage());
		}
	}

	/**
	 * Refresh pauses while the window has no focus, for instance under a dialog, and resumes when
	 * focus returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (refreshController != null) {
			if (hasWindowFocus) {
				refreshController.resumeRefresh();
			} else {
				refreshController.pauseRefresh();
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * This method is used to pause refresh of an ad
	 */
	public void pauseRefresh() {
		// refreshController only exists for banners, hence the type check here and in the methods
		// below.
		if (uxType == UX_BANNER)
			refreshController.pauseRefresh();
	}

	public void resumeRefresh() {
		if (uxType == UX_BANNER) {
			refreshController.resumeRefresh();
		}
	}

	/**
	 * The listener is read at callback time, so setting it after a request started still receives
	 * that request's callbacks.
	 */
	public void setAdListener(VmaxAdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The map is kept by reference and later modified by load and cache calls.
	 */
	public void setAdSettings(Map<String, String> adSettings) {
		this.adSettings = adSettings;
	}

	public void setAdSpotId(String AdSpotId) {
		this.adSpotId = AdSpotId;
	}

	/**
	 * Set a background color for the ad container.
	 */
	public void setAdviewBackgroundColor(String bgColor) {
		// Both color fields are replaced before parsing, so an unparsable string throws
		// IllegalArgumentException after they already hold it.
		this.webViewColor = bgColor;
		this.bannerBgColor = bgColor;
		setBackgroundColor(Color.parseColor(this.webViewColor));

	}

	public void setAge(String mAge) {
		user.age = mAge;
	}

	/**
	 * Block Ad Api
	 *
	 * @param blockAd
	 *
	 *            true - block ad , false - unblock ad
	 */
	public void setBlockAd(boolean blockAd) {
		// Stored in a shared preferences file, not per placement, and read by isAdBlocked on every
		// request, so it affects all views and later launches.
		this.isBlockAdEnable = blockAd;

		SharedPreferences prefs = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			prefs = context.getSharedPreferences("vmax_BlockAd", Context.MODE_MULTI_PROCESS);
		} else {
			prefs = context.getSharedPreferences("vmax_BlockAd", Context.MODE_PRIVATE);
		}
		prefs.edit().putBoolean("blockAdKey", isBlockAdEnable).commit();
	}

	/**
	 * Decides the country from the SIM network operator, whose first three digits are the mobile
	 * country code, matched by applyCountryBlock. With no operator, true is stored as the country
	 * decision; startAdDownload later refines it with the server's country.
	 */
	public void setBlockCountries(Vector<CountryNames> countries, CountryAttributes attributes, boolean isFlagSet) {
		countryBlockConfigured = true;

		this.blockCountries = countries;
		this.countryAttributes = attributes;
		this.blockCountryFlag = isFlagSet;

		// Get user SIM/network info
		try {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tel.getNetworkOperator();

			if (networkOperator != null && networkOperator.length() > 0) {
				String simoreCountry = networkOperator.substring(0, 3).trim();
				applyCountryBlock(blockCountries, countryAttributes, blockCountryFlag, simoreCountry);

			} else {
				blockedByCountry = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
				else
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

				countryPrefs.edit().putBoolean(countryFlagkey, blockedByCountry).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCity(String mCity) {
		user.city = mCity;
	}

	/**
	 * Persists the flag read by getDisplayOffline; failures are only logged.
	 */
	public void setDisplayOffline(boolean displayOffline) {

		try {
			SharedPreferences prefs = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences("vmax_viewMandatory", Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences("vmax_viewMandatory", Context.MODE_PRIVATE);

			prefs.edit().putBoolean("viewMandatoryKey", displayOffline).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEmail(String mEmail) {
		user.email = mEmail;
	}

	public void setGender(String mGender) {
		user.gender = mGender;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;

	}

	/**
	 * set language of the article
	 */
	public void setLanguageOfArticle(String languageOfArticle) {
		this.languageOfArticle = languageOfArticle;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Requires an Activity context; restores the orientation captured when the last request
	 * started.
	 */
	public void setPrevOrientation() {
		Log.i("vmax", "setPrevOrientation");
		((Activity) getContext()).setRequestedOrientation(previousOrientation);
	}

	/**
	 * This method is used to enable or disable refresh for an ad
	 */
	public void setRefresh(boolean flag) {
		// Only banners have a refresh timer, so other types ignore the call.
		if (uxType == UX_BANNER) {
			refreshEnabled = flag;
			refreshController.setRefreshEnabled(flag);
		}
	}

	/**
	 * This method is used to set refresh rate in seconds.
	 */
	public void setRefreshRate(int seconds) {
		if (uxType == UX_BANNER) {
			refreshController.setRefreshRate(seconds);
		}
	}

	public void setRequestCode(int pLocationId) {
		this.requestCode = pLocationId;
	}

	/**
	 * setSection
	 *
	 * @param section
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Stores the countdown only when none exists yet, so later calls change sessionCount but not
	 * the stored value. A positive count blocks requests until finish has counted it down to zero;
	 * an error blocks them too.
	 */
	public void setShowAdsSessionCount(int count) {
		try {
			SharedPreferences prefs = null;

			sessionCount = count;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				prefs = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_MULTI_PROCESS);
			else
				prefs = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_PRIVATE);

			if (!prefs.contains("startAfterCount_start")) {
				prefs.edit().putInt("startAfterCount_start", sessionCount).commit();

				int intialStartAfterCount = prefs.getInt("startAfterCount_start", 0);

				if (intialStartAfterCount > 0) {
					isValidSessionCount = false;
				} else {
					isValidSessionCount = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isValidSessionCount = false;
		}
	}

	/**
	 * Set the Test Devices and TestMode with this method
	 *
	 * @param testType
	 * @param devices
	 */
	public void setTestDevices(int testType, String... devices) {

		if (devices != null) {
			testDevices = new String[0];
			testDevices = devices;
		}

		// testType should be one of the TEST_ constants; any other value turns test mode off in
		// sendAdRequest.
		testMode = testType;
	}

	/**
	 * Set the time out for cancelling Ad download
	 *
	 * @param seconds
	 */
	public void setTimeOut(int seconds) {
		// Timeout in milliseconds with a 20-second floor: setTimeOut(5) gives 20000 ms,
		// setTimeOut(30) gives 30000 ms, and zero or negative values give the floor.
		int timeout = timeoutMultiplier * seconds;

		if (timeout < defaultTimeOut) {
			timeOut = defaultTimeOut;
		} else {
			timeOut = seconds * timeoutMultiplier;
		}
	}

	/**
	 * A null Boolean is sent as the text "null".
	 */
	public void setUserDidIAP(Boolean userDidIap) {
		this.userDidIap = String.valueOf(userDidIap);
	}

	public void setUserDidIncent(Boolean userDidIncent) {
		this.userDidIncent = String.valueOf(userDidIncent);
	}

	/**
	 * Normalises the type like the constructors and creates a refresh timer when the view becomes
	 * a banner. checkFrameResources runs before the field changes but only depends on isFrame,
	 * which is already set.
	 */
	public void setUxType(int uxType) {
		if (uxType == UX_FRAME) {
			uxType = UX_INTERSTITIAL;
			isFrame = true;
		} else {
			isFrame = false;
		}

		if (uxType == UX_INLINE_DISPLAY) {
			uxType = UX_BANNER;
			isInlineDisplay = true;
		} else {
			isInlineDisplay = false;
		}

		checkFrameResources();
		this.uxType = uxType;
		// build the refresh controller
		if (this.uxType == UX_BANNER && refreshController == null) {
			refreshController = new RefreshTimer(this);
		}

		if (this.uxType == UX_NATIVE) {
			isNativeUx = true;
		} else {
			isNativeUx = false;
		}
	}

	/**
	 * @param listener
	 */
	public void setViewMandatoryListener(ViewMandatoryListener listener) {
		this.viewMandatoryListener = listener;
	}

	/**
	 * Chooses how to show by content. Native placements only consume the isVMAXICON and
	 * isVMAXNATIVEAD flags, a cached mediation ad shows its view or full-screen partner, and HTML
	 * and VAST server ads are displayed; anything else re-presents a hidden mediation ad or, while
	 * a request runs, sets pendingShow. Without a loader, or after cancelAd, it fails with "Ad not
	 * cached" and forgets the requested orientation.
	 */
	public void showAd() {

		try {
			if (adRequest != null && !isCancelled) {
				Log.d("vmax", "showad called :");
				if (uxType == UX_NATIVE && adRequest.mediation) {
					Log.i("vmax", "show ad for NATIVE called from mediation: " + isVMAXICON);

					if (isVMAXICON) {
						isVMAXICON = false;
						mAdState = AD_LOADED;
						try {
							if (countDownTimer != null) {
								timerCancelled = true;
								countDownTimer.onFinish();
								countDownTimer.cancel();
								countDownTimer = null;
							}
						} catch (Exception e) {
						}

					}

					Log.i("vmax", "show ad for NATIVE called from mediation: " + isVMAXNATIVEAD);

					if (isVMAXNATIVEAD) {
						isVMAXNATIVEAD = false;
						fireMediationImpressions();
						willPresentAd();
						markAdLoaded();
					}

				} else if (mAdState.equals(AD_CACHE_MEDIATION)) {
					Log.d("vmax", "showad called 123");
					if (mediationSelector != null) {

						if (cachedView != null) {
							willPresentAd();
							fireMediationImpressions();
							removeAllViews();
							markAdLoaded();
							addView(cachedView);
						} else if (isInterstitialMediation(mediationSelector.mediation)
								&& getAdConfig().getRewardHeader() != null) {
							if (rewardVideo != null && rewardVideo.getDelegate().handleShowPrePopup(
									RewardVideoDelegate.preMessage, RewardVideoDelegate.preTitle)) {
								showPreRewardDialog();
							} else {
								willPresentAd();
								recordImpression();
								showMediationAd();
							}
						} else {
							willPresentAd();
							showMediationAd();
						}

					}
				} else if (adRequest.adContent instanceof HtmlAdContent && !adRequest.mediation) {
					Log.d("vmax", "showMraid AD :" + mAdState);
					willPresentAd();
					try {
						if (loadingWebView != null) {
							// HTML content is loaded into the web view now by WebContentShowTask;
							// other markup was already loaded, so the config script runs and the
							// web view is shown directly.
							if (isHtmlAd) {
								// load the markup into the web view and display it
								new WebContentShowTask(this, adSpotId + ".html").execute();

							} else {

								if (!TextUtils.isEmpty(getAdConfig().getScript())) {
									loadingWebView.loadUrl("javascript:" + getAdConfig().getScript());
								}
								notifyMraidReady();
								showWebViewAd();
							}

						}
					} catch (Exception e) {
						mAdState = AD_LOAD_FAILED;
						didFailedToLoadAd("VmaxAdView failed." + e.getMessage());
					}

				} else if (adRequest.adContent instanceof AdSession && !adRequest.mediation) {
					Log.d("vmax", "showVast AD :" + mAdState);
					isAdHidden = false;

					if (rewardVideo != null && getAdConfig().getRewardHeader() != null) {
						if (rewardVideo.getDelegate().handleShowPrePopup(RewardVideoDelegate.preMessage,
								RewardVideoDelegate.preTitle)) {
							showPreRewardDialog();
						} else {
							willPresentAd();
							recordImpression();
							showVastAd();
						}
					} else {
						willPresentAd();
						showVastAd();
					}

				} else if (adRequest.adContent instanceof AdSelector && !adRequest.mediation
						&& uxType == VmaxAdView.UX_NATIVE) {

					Log.i("vmax", "show ad for NATIVE called from VservAdView : " + isVMAXICON);

					if (isVMAXICON) {
						isVMAXICON = false;
						mAdState = AD_LOADED;
						try {
							if (countDownTimer != null) {
								timerCancelled = true;
								countDownTimer.onFinish();
								countDownTimer.cancel();
								countDownTimer = null;
							}
						} catch (Exception e) {
						}
					}

					Log.i("vmax", "show ad for NATIVE called from VservAdView: " + isVMAXNATIVEAD);

					if (isVMAXNATIVEAD) {
						isVMAXNATIVEAD = false;
						willPresentAd();
						markAdLoaded();
					}

				} else {
					Log.d("vmax", "else showad called :" + mAdState);
					Log.d("vmax", "else showad called isAdHidden :" + isAdHidden);

					if (isAdHidden) {
						isAdHidden = false;
						if (mediationSelector != null) {
							Log.i("vmax", "showVideoAd Mediation");
							if (isInterstitialMediation(mediationSelector.mediation)
									&& getAdConfig().getRewardHeader() != null) {
								if (rewardVideo != null && rewardVideo.getDelegate().handleShowPrePopup(
										RewardVideoDelegate.preMessage, RewardVideoDelegate.preTitle)) {
									showPreRewardDialog();
								} else {
									willPresentAd();
									recordImpression();
									showMediationAd();
								}
							} else {
								willPresentAd();
								showMediationAd();
							}
						}
					}

					// a request in progress shows the ad once it arrives
					if (mAdState == AD_REQUEST_SENT || mAdState == AD_MEDIATION) {
						pendingShow = true;
						if (uxType == UX_INTERSTITIAL) {
							showDummyPopup();
						}
					}
					// Returns before canRequestAd is reset, so the running request keeps blocking
					// new ones.
					return;
				}
				// Every branch that presented an ad frees the view for the next request.
				canRequestAd = true;
			} else {
				Log.d("vmax", "else show AD :" + mAdState);
				requestedOrientation = -1;
				previousOrientation = ((Activity) getContext()).getRequestedOrientation();

				didFailedToLoadAd("Ad not cached");
			}
		} catch (Exception e) {
			didFailedToLoadAd("Ad not cached properly.");
		}

	}

	/**
	 * Only a loaded banner becomes visible again, with its refresh resumed.
	 */
	public void showBanner() {

		if (uxType == UX_BANNER && mAdState == AD_LOADED) {
			Log.i("vmax", "show banner");
			this.setVisibility(View.VISIBLE);
			resumeRefresh();
		}
	}

	/**
	 * Retry repeats the kind of request made last, load or cache; Exit notifies the listener and
	 * then ends the whole process through System.exit.
	 */
	public void showViewMandatory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(offlineMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(offlineRetryText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (isLoadRequest)
					loadAd();
				else
					cacheAd();
			}
		});

		builder.setNegativeButton(offlineExitText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (viewMandatoryListener != null) {
					viewMandatoryListener.onConnectionFailure();
				}
				System.exit(0);
			}
		});

		builder.show();
	}

	/**
	 * This method is used to stop refresh of an ad. No more ad request will
	 * happen after calling this method.
	 */
	public void stopRefresh() {
		if (uxType == UX_BANNER && refreshController != null) {
			refreshController.stopRefresh();
		}
	}

	/**
	 * Forwards video progress; a completed video also clears webContent, so showVastAd reports
	 * failure instead of replaying it.
	 */
	public void vmax_onVideoView(boolean isVideoComplete, int current, int duration) {
		if (adListener != null) {
			if (isVideoComplete) {
				webContent = null;
			}
			adListener.onVideoView(isVideoComplete, current, duration);
		}
	}

	/**
	 * Common dismissal path: stops the timer, resets interstitials to STATE_DEFAULT, closes the
	 * placeholder, notifies the listener and settles a pending reward.
	 */
	public void willDismissAd() {
		Log.i("vmax", "Inisde willDismissAd");
		try {
			if (countDownTimer != null) {
				timerCancelled = true;
				countDownTimer.onFinish();
				countDownTimer.cancel();
				countDownTimer = null;
			}

			if (uxType == UX_INTERSTITIAL) {
				mAdState = STATE_DEFAULT;
			}
			if (dummyPopup != null) {
				dummyPopup.dismiss();
			}
			dismissDummyPopup();

			if (adListener != null) {
				adListener.willDismissAd(this);
			}

			if (rewardPending) {
				rewardPending = false;
				if (rewardVideo != null && getAdConfig().getRewardHeader() != null) {
					// A server VAST reward is paid only when this spot's AdSession reports the
					// video completed: the wallet is credited rewardAmount and the delegate
					// notified. A mediation reward only shows the post popup, and only when the
					// static isVideoComplete flag is set.
					if (videoRewardPending
							&& AdCacheManager.getCache().getVastAds().get(adSpotId).isVideoCompleted()) {
						videoRewardPending = false;
						rewardVideo.getWalletElement().awardVirtualCurrency(rewardAmount);
						rewardVideo.getDelegate().onRewardVideoCompleted(rewardAmount);
						if (rewardVideo.getDelegate().handleShowPostPopup(RewardVideoDelegate.postMessage,
								RewardVideoDelegate.postTitle)) {
							showRewardPostDialog();
						}
					} else if (!videoRewardPending && isVideoComplete && rewardVideo.getDelegate()
							.handleShowPostPopup(RewardVideoDelegate.postMessage, RewardVideoDelegate.postTitle)) {
						Log.i("vmax", "show post popup");
						showRewardPostDialog();
					}
				}
			}

		} catch (Exception e) {
		}
	}

	public void willLeaveApp() {
		if (adListener != null) {
			adListener.willLeaveApp(this);
		}
	}

	public void willPresentAd() {
		Log.i("vmax", "Inisde willPresentAd");
		if (adListener != null) {
			adListener.willPresentAd(this);
		}
	}

	/**
	 * Blocks on get() until the request completes, so it must run off the main thread as in
	 * startAdDownload. It returns the text stored by the success callback, or whatever
	 * serverCountry held before when the request fails.
	 */
	private String fetchServerCountry() throws Exception {

		try {
			(new RequestManager()).new StringRequest(0, Constants.COUNTRY_URL.trim(),
					new NetworkCallbacks.ResponseListener() {

						@Override
						public void onSuccess(Object response, Map headers) {
							serverCountry = (String) response;
						}
					}, new NetworkCallbacks.ErrorListener() {

						@Override
						public void onError(Object error) {
						}
					}, UserAgentHelper.getHeaders(context), 0).execute(new String[0]).get();

			Log.i("vmax", "server data: " + serverCountry);

			return serverCountry;
		} catch (Throwable e) {
			throw e;
		}

	}

	/**
	 * Returns the country decision stored under countryFlagkey, or true when nothing is stored or
	 * the preferences cannot be read.
	 */
	private boolean isCountryAllowed() {
		boolean allowed = true;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			else
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

			if (countryPrefs.contains(countryFlagkey)) {
				allowed = countryPrefs.getBoolean(countryFlagkey, blockedByCountry);
			}
		} catch (Exception e) {
		}
		return allowed;
	}

	/**
	 * Receives native results from mediation partners through the "nativeListener" option.
	 * Failures follow the same chain as the other types: the fallback mediation once, then the
	 * server response as a backup native ad, then failure.
	 */
	final class NativeAdHandler implements VmaxCustomNativeAdListener {

		@Override
		public void onAdFailed(String errorReason) {

			if (getAdConfig().getFallbackMediation() != null && !isMediationFallback) {
				if (mediationSelector != null)
					mediationSelector.destroyView();
				mediationSelector = null;
				nativeLoaded = true;
				loadMediationFallBackAd();
			} else if (adRequest != null && adRequest.responseBody != null && !adRequest.responseBody.equals("")) {
				if (mediationSelector != null)
					mediationSelector.destroyView();
				mediationSelector = null;
				nativeLoaded = false;
				loadNativeBackupAd();

			} else {
				if (mediationSelector != null)
					mediationSelector.destroyView();
				if (isLoadRequest)
					dismissDummyPopup();
				canRequestAd = true;
				mAdState = AD_LOAD_FAILED;
				didFailedToLoadAd(errorReason);
			}
		}

		@Override
		public void onAdLoaded(Object[] adContent) {

			Log.i("vmax", "NativeAdListener onAdLoaded: ");
			// The first element must be the JSONObject with the ad fields; its image URLs are
			// collected in the slot order NativeImageLoader expects, with the ad-choice icon as
			// slot 5.
			JSONObject nobj = (JSONObject) adContent[0];

			try {
				if (adContent != null) {

					String imageUrlIcon = null, imageUrlmain = null, imageUrlMedium = null, imageUrlBanner = null,
							imageUrlTile = null, imageAdchoiceIcon = null;

					if (nobj.has("imageIcon")) {
						try {
							imageUrlIcon = nobj.getString("imageIcon");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					if (nobj.has("imageMain")) {
						try {
							imageUrlmain = nobj.getString("imageMain");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (nobj.has("imageMedium")) {
						try {
							imageUrlMedium = nobj.getString("imageMedium");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (nobj.has("imageBanner")) {
						try {
							imageUrlBanner = nobj.getString("imageBanner");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (nobj.has("imageTile")) {
						try {
							imageUrlTile = nobj.getString("imageTile");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (nobj.has("imageAdChoiceIcon")) {
						try {
							imageAdchoiceIcon = nobj.getString("imageAdChoiceIcon");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					nativeAdCache = nobj;
					nativeLoaded = true;

					try {
						if (countDownTimer != null) {
							timerCancelled = true;
							countDownTimer.onFinish();
							countDownTimer.cancel();
							countDownTimer = null;
						}
					} catch (Exception e) {
					}

					downloadNativeImages(new String[] { imageUrlIcon, imageUrlmain, imageUrlMedium, imageUrlBanner,
							imageUrlTile, imageAdchoiceIcon });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * getPlacementType only returns the first four values.
	 */
	public static enum PlacementType {
		BANNER, INTERSTITIAL, FRAME, NATIVE, IN_CONTENT_VIDEO;
	}

	public static enum MraidState {
		LOADING, DEFAULT, EXPANDED, HIDDEN, RESIZED;
	}

}
