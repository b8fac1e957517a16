/*
 * Runs a full-screen video ad on top of a host activity. loadingModule stores the ad, checks that
 * its media file is already on disk, and then either reports the ad as cached or launches the
 * module activity. displayModuleInCurrentActity then builds a tinted mask layout that holds
 * optional background HTML, the video view and a sized content box for the overlay and starting or
 * ending HTML. The web views report back through controlMedia, onLinkClick, onCloseClick and
 * onAppModuleLoaded, and the overlay's load starts playback. A static map of pending downloads is
 * shared by every instance, and all teardown ends in destroyAd.
 */
package com.apptracker.android.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.apptracker.android.BuildConfig;
import com.apptracker.android.advert.AppVideoView;
import com.apptracker.android.advert.AppWebView;
import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.listener.AppModuleLoaderListener;
import com.apptracker.android.re.AppWakeLock;
import com.apptracker.android.track.AppTracker;
import com.apptracker.android.util.AppDeviceParamaters;
import com.apptracker.android.util.AppEncryption;
import com.apptracker.android.util.AppExceptionHandler;
import com.apptracker.android.util.AppFileEncryption;
import com.apptracker.android.util.AppLog;
import com.apptracker.android.util.AppMediaDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppVideoModuleController extends AppModuleControllerBase {

	/**
	 * Constructor context, used to launch the module activity and for internet checks;
	 * loadingModule's context parameter shadows it and is never stored.
	 */
	private Context context;

	/**
	 * Static, so shared by every controller: keys are the placement ID, a separator string and the
	 * ad timestamp. loadVideoFile adds an entry when a download starts and its callback removes
	 * it.
	 */
	private static HashMap<String, AppAd> pendingDownloads = new HashMap<String, AppAd>();

	/**
	 * maskLayout is the root added to the host activity and holds the background web view, the
	 * video view and contentLayout; contentLayout is the ad-sized box holding the overlay and
	 * ending web views.
	 */
	private RelativeLayout maskLayout;
	private RelativeLayout contentLayout;
	/**
	 * endingWebView serves the starting page, the ending page and the invitation page; each of
	 * those destroys and recreates it.
	 */
	private AppWebView endingWebView;
	private AppWebView backgroundWebView;
	private AppWebView overlayWebView;

	/**
	 * Receives onModuleCompleted when loading finishes or fails and onModuleDisplayed(true/false)
	 * around display and teardown.
	 */
	private AppModuleLoaderListener loaderListener;

	/**
	 * Set by startPlayback and replayVideo and cleared by stopVideo; pause acts only while it is
	 * true, and updateLayout sends fullscreen tracking only while it is true.
	 */
	private boolean videoPlaying;
	private boolean paused;
	private boolean activityLaunched;

	/**
	 * Makes destroyModule run close tracking and teardown once; loadingModule does not clear it
	 * and only logs when it is set.
	 */
	private boolean destroyed = false;

	private boolean adReady;
	/**
	 * Copied from the ad in loadingModule and used to size contentLayout and to fill the default
	 * starting page.
	 */
	private int adWidth;
	private int adHeight;

	/**
	 * Set when playback completes, or when skip or accept-invitation tracking URLs are sent.
	 */
	private boolean actionTaken;

	private boolean endingInterstitialShown;

	private AppVideoView videoView;

	private boolean endTracked;

	/**
	 * notifierFinished marks that handleVideoEnd has already run its notifier step.
	 * mediaNotifierFired is shared by the progress poller and handleVideoEnd so that
	 * onMediaFinished fires at most once per loaded ad.
	 */
	private boolean notifierFinished;
	private boolean mediaNotifierFired = false;
	/**
	 * Quartile flags, reset by loadingModule and replayVideo so each quartile's URLs are sent once
	 * per playthrough.
	 */
	private boolean progress25Tracked;
	private boolean progress50Tracked;
	private boolean progress75Tracked;

	/**
	 * The countdown needs both a request from the overlay page and a prepared player. Whichever
	 * arrives second calls loadCountdownUrl, and skipConfigured stops it from being sent twice.
	 * replayVideo resets all three flags.
	 */
	private boolean countdownRequested;
	private boolean prepared;
	private boolean skipConfigured;

	private boolean errorOccurred;

	/**
	 * Captured by pause and pushed back to the overlay by resume.
	 */
	int remainingSeconds;
	int skipRemainingSeconds;

	/**
	 * Holds showEndingPage(false)'s result, which is false when the default starting page had to
	 * be used.
	 */
	boolean startingShown = true;

	/**
	 * Builds a placeholder contentLayout; displayModuleInCurrentActity replaces it with one
	 * created on the host activity.
	 */
	public AppVideoModuleController(Context context, AppModuleLoaderListener listener) {
		this.context = context;
		contentLayout = new RelativeLayout(context);
		this.loaderListener = listener;
	}

	@Override
	public void loadingModule(Context context, String placementId, AppAd ad) {
		displayed = false;
		loaded = false;
		clicked = false;
		AppModuleControllerBase.placementId = placementId;
		videoPlaying = false;
		paused = false;
		activityLaunched = false;
		adReady = false;
		actionTaken = false;
		endTracked = false;
		notifierFinished = false;
		progress25Tracked = false;
		progress50Tracked = false;
		progress75Tracked = false;
		mediaNotifierFired = false;
		endingInterstitialShown = false;
		if (destroyed) {
			AppLog.d("", BuildConfig.decodeString(""));
		}
		this.ad = ad;
		// The ad size must be read before prepareVideo, because the activity it may launch lays
		// out contentLayout from these values.
		if (context != null && placementId != null && ad != null) {
			adHeight = this.ad.getHeight();
			adWidth = this.ad.getWidth();
			prepareVideo();
		} else {
			AppLog.e("", AppEncryption.decodeString(""));
		}
	}

	@Override
	public void setListener(AppModuleListener moduleListener) {
		listener = moduleListener;
	}

	@Override
	public void destroyModule() {
		if (!destroyed) {
			destroyed = true;
			onCloseClick(endingWebView);
		}
	}

	public boolean isVideoPlaying() {
		return videoPlaying;
	}

	@Override
	public void destroyAd(WebView view) {
		AppLog.i("", AppEncryption.decodeString(""));		
		destroyAd();
	}

	/**
	 * Order of teardown: remove and destroy the views, delete this ad's cached files, report
	 * not-displayed, finish the activity only if this controller launched it, and send onClosed
	 * only if the module had reported loaded.
	 */
	public void destroyAd() {
		destroyViews();
		deleteCachedFiles();
		
		if (loaderListener != null) {
			loaderListener.onModuleDisplayed(false);
		}
		
		if ((activity != null) && (activityLaunched)) {
			activity.finish();
		}
		
		if (loaded) {
			onClosed(AppVideoModuleController.listener, placementId);
		}
	}

	/**
	 * Child views are removed at once. The web views and video are destroyed in a runnable posted
	 * to the activity's UI thread, because Android requires WebView calls on that thread; the
	 * posted code nulls each field so later calls skip them.
	 */
	void destroyViews() {
		try {
			if (contentLayout != null) {
				contentLayout.removeAllViews();
			}
			if (maskLayout != null) {
				maskLayout.removeAllViews();
			}
		} catch (Exception e) {
			AppLog.e("", AppEncryption.decodeString("") + e.getMessage());
		}
		
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (endingWebView != null) {
						endingWebView.destroy();
						endingWebView = null;
					}
					if (backgroundWebView != null) {
						backgroundWebView.destroy();
						backgroundWebView = null;
					}
					if (overlayWebView != null) {
						overlayWebView.destroy();
						overlayWebView = null;
					}
					if (videoView != null) {
						videoView.stopPlayback();
						videoView = null;
					}

				}
			});
		} catch (Exception e) {
			AppLog.e("", BuildConfig.decodeString("") + e.getMessage());
		}
	}

	@Override
	public void onAppModuleLoaded(WebView view) {
		if (!loaded) {
			loaded = true;
			// notify that the module is ready to show
			loaderListener.onModuleCompleted("", cached);
			onLoaded(listener, placementId);
		}

		if (view == overlayWebView) {
			AppLog.d("", BuildConfig.decodeString(""));
			startPlayback();
		}
	}

	@Override
	public void showElements(WebView view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideElements(WebView view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCloseClick(WebView view) {
		AppLog.d("", AppEncryption.decodeString(""));
		ArrayList<String> urls = ad.getCloseTrackingUrls();
		AppLog.d("", BuildConfig.decodeString("") + urls);

		if ((urls != null) && (urls.size() > 0)) {
			for (int i = 0; i < urls.size(); i++) {
				try {
					AppLog.d("", AppEncryption.decodeString("") + urls.get(i));
					trackUrl(urls.get(i));
				} catch (Exception e) {
					// Failures are ignored
				}
			}
		}
		destroyAd();
	}	

	@Override
	public void onLinkClick(WebView view, String url) {
		AppLog.d("", AppEncryption.decodeString("") + url);
		
		ArrayList<String> urls = ad.getClickTrackingUrls();
		AppLog.d("", BuildConfig.decodeString("") + urls);
		
		if ((urls != null) && (urls.size() > 0)) {
			for (int i = 0; i < urls.size(); i++) {
				try {
					AppLog.d("", AppEncryption.decodeString("") + urls.get(i));
					trackUrl(urls.get(i));
				} catch (Exception e) {
					// Failures are ignored
				}
			}
		}
		
		if (view == overlayWebView) {
			pause();
			if (listener != null) {
				onClicked(listener, placementId, url);
			}
		} else if (view == endingWebView) {
			if (listener != null) {
				onClicked(listener, placementId, url);
			}
		}		
	}

	@Override
	public void controlMedia(WebView view, String media) {

		AppLog.i("", AppEncryption.decodeString("") +  media);
		
		if (media.equalsIgnoreCase("")) {
			setEndingHidden(true);
			showOverlay();
			setOverlayHidden(true);
		}
		else if (media.equalsIgnoreCase("")) {
			handleVideoEnd(true);
		} 
		else if (media.equalsIgnoreCase("")) {
			stopVideo();
		} 
		else if (media.equalsIgnoreCase("")) {
			setMuted(true);
		} 
		else if (media.equalsIgnoreCase("")) {
			setMuted(false);
		} 
		else if (media.equalsIgnoreCase("")) {
			replayVideo();
			setEndingHidden(true);
		} 
		else if (media.equalsIgnoreCase("")) {
			// If the player is already prepared, the countdown is configured here; otherwise
			// onPrepared does it later when it sees countdownRequested.
			countdownRequested = true;
			if (!skipConfigured && prepared && videoView != null) {
				skipConfigured = true;
				// Milliseconds are truncated to whole seconds, for example 30500 ms gives 30.
				int duration = videoView.getDuration() / 1000;
				loadCountdownUrl(ad.getAllowSkip(), duration);
			}
		} 
		else if (media.equalsIgnoreCase("")) {
			AppLog.d("", BuildConfig.decodeString(""));
			pause();
		} else if (media.equalsIgnoreCase("")) {
			AppLog.d("", AppEncryption.decodeString(""));
			resume();
		}
		else if (media.equalsIgnoreCase("")) {
		}
		else if (media.equalsIgnoreCase("")) {
		} else if (media.equalsIgnoreCase("")) {
			acceptInvitation();
		}

	}

	/**
	 * A valid local file leads on to handleLocalVideo. Otherwise, when not in caching mode,
	 * completion is reported so the loader is not left waiting. Returns whether the file was
	 * found.
	 */
	boolean prepareVideo() {
		boolean downloaded = false;
		if(isVideoDownloaded(ad, placementId)) {
			downloaded = true;
			handleLocalVideo();			
		} else {
			if(!cached){
				loaderListener.onModuleCompleted("", cached);
			}
		}
		
		return downloaded;
	}
	
	private void trackMediaStart() {
		ArrayList<String> urls = ad.getMediaStartUrls();
		AppLog.d("", AppEncryption.decodeString("") + urls);

		if ((urls != null) && (urls.size() > 0)) {
			for (int i = 0; i < urls.size(); i++) {
				try {
					trackUrl(urls.get(i));
				} catch (Exception e) {
					// Failures are ignored
				}
			}
		}
	}
	
	@Override
	public void setLoading(WebView view, boolean load) {	
		
	}
	
	/**
	 * True only when a local path is set, the file exists and its name contains the ad timestamp
	 * after position 0. For example, timestamp 42 matches "video_42.mp4" (index 6) but not
	 * "42.mp4" (index 0).
	 */
	public static boolean isVideoDownloaded(AppAd ad, String placementId) {
		boolean ret = false;
		if (ad.getMediaLocalPath() != null) {
			// local file name exists
			File file = new File(ad.getMediaLocalPath());
			if (file.exists()) {
				// Extra check to ensure the downloaded video is the latest one
				if (file.getName().indexOf("" + ad.getTimeStamp()) > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	void initVideoView() {
		videoView = new AppVideoView(activity, ad);

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AppLog.w("", BuildConfig.decodeString("") + what
						+ AppFileEncryption.decodeString("") + extra);
				videoView.setMediaPlayer(mp);
				errorOccurred = true;
				// Returning false from a MediaPlayer error listener makes the player call the
				// completion listener, so an error ends in handleVideoEnd(false).
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				AppLog.d("", AppAd.unscramble(""));
				videoView.setMediaPlayer(mp);
				errorOccurred = false;
				prepared = true;
				if (countdownRequested && !skipConfigured) {
					skipConfigured = true;
					int skip = ad.getAllowSkip();
					int duration = videoView.getDuration() / 1000;
					loadCountdownUrl(skip, duration);
				}
				
				// Time left is counted from the last paused position; for example, a duration of
				// 30000 ms paused at 12000 ms pushes 18.
				int remaining = (videoView.getDuration() - videoView.getLastPausedPosition()) / 1000;
				updateRemainingTime(remaining);
				
				// Integer division truncates toward zero. With skip allowed at 5 s and a pause at
				// 2000 ms this gives 3. A pause at 5500 ms gives -500/1000 = 0, which is still
				// pushed, while 7000 ms gives -2 and is skipped.
				int skipRemaining = ((videoView.getSkipAllowTime() * 1000) - videoView.getLastPausedPosition()) / 1000;
				if(skipRemaining >= 0){
					updateSkipCountdown(skipRemaining);
				}
				
				// Periodically check the playback progress.
				videoView.post(new Runnable() {

					@Override
					public void run() {
						if (videoView != null) {
							float progress = (float) videoView.getCurrentPosition() / videoView.getDuration();
							// The notifier fires once, as soon as progress in percent reaches the
							// ad's threshold, and only when the ad enables it.
							if (!mediaNotifierFired && (ad.getAllowMediaNotifier() == 1) && (progress * 100 >= ad.getMediaNotifierPercent())) {
								mediaNotifierFired = true;
								if(listener != null){
									listener.onMediaFinished(true);
								}
								AppLog.ui(AppWakeLock.decodeString(""));
							}
							if (!progress25Tracked && progress >= 0.25) {
								AppLog.i("", AppAd.unscramble(""));
								progress25Tracked = true;
								ArrayList<String> urls = ad.getMediaProgress25Urls();
								if ((urls != null) && (urls.size() > 0)) {
									for (int i = 0; i < urls.size(); i++) {
										try {
											String url = urls.get(i);
											AppLog.i("", AppWakeLock.decodeString("") + url);
											trackUrl(url);
										} catch (Exception e) {
											AppLog.e("", AppAd.unscramble("") + e.getMessage());
										}
									}
								} else {
									AppLog.i("", AppWakeLock.decodeString(""));
								}
							}

							if (!progress50Tracked && progress >= 0.50) {
								AppLog.i("", AppAd.unscramble(""));
								progress50Tracked = true;
								ArrayList<String> urls = ad.getMediaProgress50Urls();
								if ((urls != null) && (urls.size() > 0)) {
									for (int i = 0; i < urls.size(); i++) {
										try {
											String url = urls.get(i);
											AppLog.i("", AppWakeLock.decodeString("") + url);
											trackUrl(url);
										} catch (Exception e) {
											AppLog.e("", AppAd.unscramble("") + e.getMessage());
										}
									}
								} else {
									AppLog.i("", AppWakeLock.decodeString(""));
								}
							}

							if (!progress75Tracked && progress >= 0.75) {
								AppLog.i("", AppAd.unscramble(""));
								progress75Tracked = true;
								ArrayList<String> urls = ad.getMediaProgress75Urls();
								if ((urls != null) && (urls.size() > 0)) {
									for (int i = 0; i < urls.size(); i++) {
										try {
											String url = urls.get(i);
											AppLog.i("", AppWakeLock.decodeString("") + url);
											trackUrl(url);
										} catch (Exception e) {
											// Failures are ignored
										}
									}
								}
							}
							// Re-posts itself every 500 ms until all three quartiles are sent and,
							// if enabled, the notifier has fired. Polling also stops once
							// destroyViews nulls videoView.
							if (!progress25Tracked || !progress50Tracked || !progress75Tracked
									|| (!mediaNotifierFired && ad.getAllowMediaNotifier() == 1)) {
								videoView.postDelayed(this, 500);
							}
						}
					}
				});
			}
		});
		
		// VideoView.setOnInfoListener exists only from API 17, so older devices get no info
		// listener; this one only logs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					AppLog.w("", BuildConfig.decodeString("") + what
							+ AppEncryption.decodeString("") + extra);
					return false;
				}
			});
		}

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				AppLog.d("", AppExceptionHandler.decodeString(""));
				// Natural completion counts as an action and goes to the ending flow with skipped
				// = false.
				actionTaken = true;
				handleVideoEnd(false);
			}
		});

		// With aspect ratio kept, the view is only centered; otherwise it is pinned to all four
		// edges so it stretches to fill the mask.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (ad.isKeepAspectRatio()) {
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		maskLayout.addView(videoView, layout);
		videoView.setVideoPath(ad.getMediaLocalPath());
	}

	/**
	 * Sets both channels to 0 or 1. It returns true whenever a player exists, even if setVolume
	 * threw, and the mute or unmute tracking URLs are still sent in that case.
	 */
	boolean setMuted(boolean muted) {
		boolean ret = false;
		if (videoView != null) {
			MediaPlayer player = videoView.getMediaPlayer();
			if (player != null) {
				float volume = 0;
				if (!muted) {
					volume = 1;
				}

				try {
					player.setVolume(volume, volume);
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.printStackTrace("", e);
				}
				ret = true;

				if (muted) {
					ArrayList<String> urls = ad.getMediaMuteUrls();
					AppLog.d("", BuildConfig.decodeString("") + urls);
					if ((urls != null) && (urls.size() > 0)) {
						for (int i = 0; i < urls.size(); i++) {
							trackUrl(urls.get(i));
						}
					}
				} else {
					ArrayList<String> urls = ad.getMediaUnmuteUrls();
					AppLog.d("", AppEncryption.decodeString("") + urls);
					if ((urls != null) && (urls.size() > 0)) {
						for (int i = 0; i < urls.size(); i++) {
							trackUrl(urls.get(i));
						}
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Always destroys the current ending view first. With no invitation HTML it returns false and
	 * leaves no ending view, and acceptInvitation then treats this as a click and tears down.
	 * Otherwise it recreates the view, loads the page, marks the interstitial shown and clears the
	 * overlay.
	 */
	boolean showInvitation() {		
		if (endingWebView != null) {
			contentLayout.removeView(endingWebView);
			endingWebView.destroy();
			endingWebView = null;
		}
		
		String invitationHtml = ad.getInvitationHtml();

		if ((invitationHtml == null) || ("".equals(invitationHtml))) {
			// no invitation, return
			return false;
		}

		if (endingWebView == null) {
			endingWebView = new AppWebView(activity,this);
			endingWebView.setBackgroundColor(Color.TRANSPARENT);
			endingWebView.setVisibilityControl(false);

			LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			ViewGroup vg = (ViewGroup) endingWebView.getParent();
			if (vg != null)
				vg.removeView(endingWebView);

			contentLayout.addView(endingWebView, layout);
			endingWebView.requestFocus();
		}

		setEndingHidden(false);
		endingWebView.setLoadingURL(null);
		loadHtml(endingWebView, invitationHtml);
		endingInterstitialShown = true;
		if(overlayWebView != null){
			overlayWebView.clearView();
		}
		return true;
	}

	/**
	 * A null activity keeps the one set earlier. The handler binds to the calling thread's looper.
	 * Fresh layouts are built here, so loadingModule must already have stored the ad.
	 */
	public boolean displayModuleInCurrentActity(Activity activity) {
		
		if(activity != null) {
			this.activity = activity;
		}
		
		handler = new Handler();
				
		maskLayout = new RelativeLayout(this.activity);
		contentLayout = new RelativeLayout(this.activity);

		maskLayout.setBackgroundColor(Color.BLACK);
		// Maps the mask alpha fraction to 0–255; for example, 0.5 gives 127 after the cast
		// truncates 127.5.
		int alpha = (int) (ad.getMaskAlpha() * 255.0F);
		maskLayout.getBackground().setAlpha(alpha);

		showBackground();

		// Autoplay loads the overlay hidden, and its load event starts playback. Otherwise the
		// starting page is shown over the not-yet-started video.
		if (ad.isAutoPlay()) {
			initVideoView();
			showOverlay();
			setOverlayHidden(true);
		} else {
			initVideoView();
			startingShown = showEndingPage(false);
		}

		// Added last, so the overlay and ending views draw above the background and video.
		maskLayout.addView(contentLayout);

		int orientation = this.activity.getResources().getConfiguration().orientation;
		updateLayout(orientation);

		LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.activity.addContentView(maskLayout, layout);
		return true;
	}
	
	/**
	 * Sizes contentLayout to the ad and swaps width and height when the orientation disagrees with
	 * the ad's shape. For example, a 1280x720 ad on a 1080x1920 portrait screen becomes 720 wide
	 * by 1280 tall, with margins (1080-720)/2 = 180 and (1920-1280)/2 = 320. The layout is only
	 * updated while contentLayout sits in the mask.
	 */
	public void updateLayout(int orientation){
		
		try {
			int[] screenSize = AppDeviceParamaters.getScreenWidthHeight(activity);

			int screenWidth = screenSize[0];
			int screenHeight = screenSize[1];

			if (((orientation == Configuration.ORIENTATION_PORTRAIT) && (adWidth > adHeight)) || ((orientation == Configuration.ORIENTATION_LANDSCAPE) && (adWidth < adHeight))) {
				android.view.ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(adHeight, adWidth);
				param.setMargins((screenWidth - adHeight) / 2, (screenHeight - adWidth) / 2, 0, 0);
				LayoutParams flayout = new RelativeLayout.LayoutParams(param);
				if (contentLayout.getParent() == maskLayout) {
					maskLayout.updateViewLayout(contentLayout, flayout);
				}
			} else {
				android.view.ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(adWidth, adHeight);
				param.setMargins((screenWidth - adWidth) / 2, (screenHeight - adHeight) / 2, 0, 0);
				LayoutParams flayout = new RelativeLayout.LayoutParams(param);
				if (contentLayout.getParent() == maskLayout) {
					maskLayout.updateViewLayout(contentLayout, flayout);
				}
			}			
			
			// While playing, portrait sends the exit-fullscreen tracking URLs and any other
			// orientation sends the fullscreen ones.
			if(videoPlaying){
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// leaving full screen
					ArrayList<String> urls = ad.getMediaExitFullscreenUrls();
					AppLog.d("", BuildConfig.decodeString("") + urls);
					if ((urls != null) && (urls.size() > 0)) {
						for (int i = 0; i < urls.size(); i++) {
							AppLog.d("", AppEncryption.decodeString("") + urls.get(i));
							trackUrl(urls.get(i));
						}
					}
				} else {
					ArrayList<String> urls = ad.getMediaFullscreenUrls();
					AppLog.d("", BuildConfig.decodeString("") + urls);
					if ((urls != null) && (urls.size() > 0)) {
						for (int i = 0; i < urls.size(); i++) {
							AppLog.d("", AppEncryption.decodeString("") + urls.get(i));
							trackUrl(urls.get(i));
						}
					}
				}			
			}
			
		} catch (Exception e) {
			AppLog.printStackTrace("",e);
		}						
		
		
	}

	/**
	 * With no overlay HTML it returns false and creates no view. An existing view is reused,
	 * detached from any previous parent before being added to contentLayout, and loaded while
	 * hidden.
	 */
	boolean showOverlay() {
		boolean ret = false;
		String overlayHtml = ad.getOverlayHtml();
		if (null == overlayHtml || overlayHtml.length() == 0) {
			return false;
		}

		if (overlayWebView == null) {
			overlayWebView = new AppWebView(activity,this);
			overlayWebView.setVisibilityControl(false);
			overlayWebView.setBackgroundColor(Color.TRANSPARENT);
		}
		ViewGroup vg = (ViewGroup) overlayWebView.getParent();
		if (vg != null) {
			vg.removeView(overlayWebView);
		}

		LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(overlayWebView, layout);
		overlayWebView.setLoadingURL(null);
		loadHtml(overlayWebView, overlayHtml);
		
		setOverlayHidden(true);
		ret = true;
		return ret;
	}
	
	/**
	 * Restarts from 0 and resets the countdown and quartile flags so they run again.
	 * mediaNotifierFired is not reset, so the notifier does not repeat. Needs videoView to exist.
	 */
	boolean replayVideo() {
		boolean ret = true;
		setVideoHidden(false);
		videoView.seekTo(0);
		videoView.start();
		countdownRequested = false;
		prepared = false;
		skipConfigured = false;
		if (overlayWebView != null) {
			String overlayHtml = ad.getOverlayHtml();
			if (overlayHtml != null && overlayHtml.length() > 0) {
				overlayWebView.setLoadingURL(null);
				loadHtml(overlayWebView, overlayHtml);
			}
		}
		videoPlaying = true;
		endingInterstitialShown = false;

		progress25Tracked = false;
		progress50Tracked = false;
		progress75Tracked = false;
		
		ArrayList<String> urls = ad.getMediaReplayUrls();
		AppLog.d("", AppEncryption.decodeString("") + urls);
		if ((urls != null) && (urls.size() > 0)) {
			for (int i = 0; i < urls.size(); i++) {
				AppLog.d("", BuildConfig.decodeString("") + urls.get(i));
				trackUrl(urls.get(i));
			}
		}

		return ret;
	}

	/**
	 * Hands this controller to the module activity; activityLaunched lets destroyAd finish that
	 * activity later.
	 */
	boolean launchModuleActivity() {
		AppModuleActivity.startActivity(context, this, ad);
		activityLaunched = true;
		return true;
	}

	/**
	 * Added straight to maskLayout, and since it runs before initVideoView it sits beneath the
	 * video.
	 */
	boolean showBackground() {
		boolean ret = false;
		// if background is null, no need to show the view
		String backgroundHtml = ad.getBackgroundHtml();
		if (null == backgroundHtml || backgroundHtml.length() == 0) {
			return false;
		}

		if (backgroundWebView == null) {
			backgroundWebView = new AppWebView(activity,this);
			backgroundWebView.setVisibilityControl(false);
		}
		ViewGroup vg = (ViewGroup) backgroundWebView.getParent();
		if (vg != null) {
			vg.removeView(backgroundWebView);
		}

		LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		maskLayout.addView(backgroundWebView, layout);
		backgroundWebView.setLoadingURL(null);
		loadHtml(backgroundWebView, backgroundHtml);

		ret = true;
		return ret;
	}

	/**
	 * With ending true it shows the ending HTML, or returns false with no view when that HTML is
	 * absent. With ending false it shows the starting HTML. If that is missing, a default page is
	 * formatted from height then width and still shown, but false is returned.
	 */
	boolean showEndingPage(boolean ending) {
		boolean ret = true;
		String html;

		AppLog.d("", BuildConfig.decodeString("") + ending);
		if (endingWebView != null) {
			contentLayout.removeView(endingWebView);
			endingWebView.destroy();
			endingWebView = null;
		}
		if (ending) {
			html = ad.getEndingHtml();
			if ((html == null) || "".equals(html)) {
				// no ending html, return
				return false;
			}
		} else {
			html = ad.getStartingHtml();
			if ((html == null) || "".equals(html)) {
				// no starting html, use a default one
				html = String.format(AppEncryption.decodeString(""), adHeight, adWidth);
				ret = false;
			}
		}

		AppLog.d("", BuildConfig.decodeString(""));

		if (endingWebView == null) {
			endingWebView = new AppWebView(activity,this);
			endingWebView.setBackgroundColor(Color.TRANSPARENT);
			endingWebView.setVisibilityControl(false);
			LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT);
			ViewGroup vg = (ViewGroup) endingWebView.getParent();
			if (vg != null) {
				vg.removeView(endingWebView);
			}
			contentLayout.addView(endingWebView, layout);
			endingWebView.requestFocus();
		}

		setEndingHidden(false);
		endingWebView.setLoadingURL(null);
		loadHtml(endingWebView, html);

		// Only the ending page counts as the interstitial and clears the overlay.
		if (ending) {
			endingInterstitialShown = true;
			AppLog.d("", AppEncryption.decodeString(""));
			if(overlayWebView != null){
				overlayWebView.clearView();
			}
		}
		return ret;
	}

	/**
	 * In caching mode it only reports completion and the cached event; otherwise it reports
	 * displayed and launches the module activity. Returns true even when no local path is set.
	 */
	boolean handleLocalVideo() {
		if (ad.getMediaLocalPath() != null) {
			if (cached) {
				// notify cached
				loaderListener.onModuleCompleted("", cached);
				onCached(listener, placementId);			
			} else {
				displayAndStart();
			}
		}
		return true;
	}

	@Override
	public void pause() {
		if (videoView != null) {
			if (videoPlaying) {
				paused = true;
				videoView.onPause();
				remainingSeconds = Math.round((videoView.getDuration() - videoView.getCurrentPosition()) / 1000.0F);
				skipRemainingSeconds = Math.round((videoView.getSkipAllowTime() * 1000 - videoView.getCurrentPosition()) / 1000.0F);
				AppLog.d("", AppEncryption.decodeString("") + remainingSeconds  );
				ArrayList<String> urls = ad.getMediaPauseUrls();
				AppLog.d("", BuildConfig.decodeString("") + urls);
				if ((urls != null) && (urls.size() > 0)) {
					for (int i = 0; i < urls.size(); i++) {
						try {
							trackUrl(urls.get(i));
						} catch (Exception e) {
							// Failures are ignored
						}
					}
				}
			}
		}
	}

	@Override
	public void resume() {
		if (videoView != null) {
			if (paused) {
				paused = false;
				videoView.onResume();
				ArrayList<String> urls = ad.getMediaResumeUrls();
				AppLog.d("", BuildConfig.decodeString("") + urls);
				if ((urls != null) && (urls.size() > 0)) {
					for (int i = 0; i < urls.size(); i++) {
						try {
							trackUrl(urls.get(i));
						} catch (Exception e) {
							// Failures are ignored
						}
					}
				}
			}
		}
		updateRemainingTime(remainingSeconds);
		if(skipRemainingSeconds >= 0){
			updateSkipCountdown(skipRemainingSeconds);
		}
	}

	void setEndingHidden(boolean hide) {
		int visibility = View.VISIBLE;
		if (hide) {
			visibility = View.GONE;
		}
		if (endingWebView != null) {
			endingWebView.setVisibility(visibility);
		}
	}

	/**
	 * Matches by prefix: any key beginning with the placement ID and the separator, whatever its
	 * timestamp.
	 */
	public static boolean isPlacementDownloading(String placementId) {
		boolean downloading = false;
		for (Map.Entry<String, AppAd> entry : pendingDownloads.entrySet()) {
			String key = entry.getKey();
			if (key.indexOf(placementId + BuildConfig.decodeString("")) == 0) {
				// we are downloading this placement
				downloading = true;
				break;
			}
		}
		return downloading;
	}

	/**
	 * Matches one exact key, placement ID plus separator plus timestamp string.
	 */
	public static boolean isVideoDownloading(String placementId, String timestampStr) {
		boolean downloading = false;
		for (Map.Entry<String, AppAd> entry : pendingDownloads.entrySet()) {
			String key = entry.getKey();
			if (key.equals(placementId + BuildConfig.decodeString("") + timestampStr)) {
				// we are in the process of downloading
				downloading = true;
				break;
			}
		}
		return downloading;
	}

	void setOverlayHidden(boolean hide) {
		int visibility = View.VISIBLE;
		Log.d(BuildConfig.decodeString(""), AppEncryption.decodeString("") + hide);
		if (hide) {
			visibility = View.GONE;
		}
		if (overlayWebView != null) {
			overlayWebView.setVisibility(visibility);
		}
	}

	/**
	 * Static download starter, run only for ads with a nonzero timestamp. The completion callback
	 * removes the pending key, stores the path and saves the ad file on success, and notifies the
	 * loader on failure and on success alike. Returns false in every case.
	 */
	public static boolean loadVideoFile(final AppAd ad, final String placementId, final AppModuleLoader loader, final boolean cached) {
		boolean ret = false;
		AppMediaDownloader.AppMediaDownloaderListener downloadListener = new AppMediaDownloader.AppMediaDownloaderListener() {

			@Override
			public void onCompleted(String localFileName) {
				if (pendingDownloads.get(placementId + AppEncryption.decodeString("") + ad.getTimeStamp()) != null) {
					// Remove this placement from pending downloads.
					pendingDownloads.remove(placementId + AppWakeLock.decodeString("") + ad.getTimeStamp());
				}
				if (localFileName == null) {
					// download failed
					AppLog.e("", AppEncryption.decodeString(""));

					if (loader != null) {
						loader.onModuleCompleted("", cached);
					}
				} else {
					// set the ad's local path and update the cache
					ad.setMediaLocalPath(localFileName);

					// cache the ad details including the local file path
					File fileName = AppModuleCache.getAdFileName(placementId, ad.getTimeStamp());
					AppModuleCache.saveAdToFile(fileName, ad);

					if (loader != null) {
						loader.onModuleCompleted("", cached);
					}
				}
			}
		};

		if (ad.getTimeStamp() != 0) {
			File file = AppModuleCache.getVideoFileName(placementId, ad.getTimeStamp());
			AppMediaDownloader downloader = AppMediaDownloader.getInstance();

			downloader.downloadFileInBackground(ad.getMediaUrl(), file.getParent(), file.getName(), downloadListener);
			pendingDownloads.put(placementId + BuildConfig.decodeString("") + ad.getTimeStamp(), ad);

		}
		return ret;
	}

	/**
	 * Only non-negative values are sent. The skip time and duration are embedded in a URL that is
	 * loaded into the overlay view.
	 */
	boolean loadCountdownUrl(int skipAllowTime, int duration) {
		boolean ret = false;

		if (skipAllowTime >= 0 && duration >= 0) {

			String link = AppEncryption.decodeString("") + skipAllowTime + BuildConfig.decodeString("") + duration
					+ AppEncryption.decodeString("");
			ret = true;
			overlayWebView.loadUrl(link);
		} else {
			AppLog.e("", AppEncryption.decodeString("") + skipAllowTime
					+ BuildConfig.decodeString("") + duration);
		}
		return ret;
	}

	/**
	 * Hiding or showing the video always hides the overlay as well.
	 */
	void setVideoHidden(boolean hide) {
		int visibility = View.VISIBLE;
		if (hide) {
			visibility = View.GONE;
		}

		videoView.setVisibility(visibility);
		setOverlayHidden(true);
	}

	/**
	 * Pushes the skip seconds to the overlay page as a URL load; does nothing when there is no
	 * overlay.
	 */
	void updateSkipCountdown(int seconds) {
		if (overlayWebView != null) {
			String link = BuildConfig.decodeString("") + seconds + AppEncryption.decodeString("");
			overlayWebView.loadUrl(link);
		}
	}

	public boolean isEndingInterstitialDisplayed() {
		return endingInterstitialShown;
	}

	/**
	 * Sends media-start tracking, starts the player and pushes the same remaining-time and skip
	 * values that onPrepared computes.
	 */
	boolean startPlayback() {
		trackMediaStart();
		videoView.start();
		videoPlaying = true;
		endingInterstitialShown = false;
		
		int remaining = (videoView.getDuration() - videoView.getLastPausedPosition()) / 1000;
		updateRemainingTime(remaining);
		
		int skipRemaining = ((videoView.getSkipAllowTime() * 1000) - videoView.getLastPausedPosition()) / 1000;
		if (skipRemaining >= 0) {
			updateSkipCountdown(skipRemaining);
		}
		return true;
	}

	/**
	 * Deletes the files tied to this ad's file name; any exception is swallowed and false is
	 * returned.
	 */
	boolean deleteCachedFiles() {
		boolean ret = false;
		try {
			ret = AppModuleCache.deleteFilesByTimeStampOfAdFile(AppModuleCache.getAdFileName(placementId, ad.getTimeStamp()));
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Loads the page with no base URL and no history URL.
	 */
	void loadHtml(WebView webView, String html) {
		webView.loadDataWithBaseURL(null, html, AppEncryption.decodeString(""), BuildConfig.decodeString(""), null);
	}

	boolean cacheAd(String placementId, AppAd ad) {
		boolean ret = false;
		File fileName = AppModuleCache.getAdFileName(placementId, ad.getTimeStamp());
		ret = AppModuleCache.saveAdToFile(fileName, ad);
		return ret;
	}

	@Override
	public boolean isModuleLoaded() {
		return loaded;
	}

	/**
	 * Pushes the seconds left to the overlay page as a URL load; does nothing when there is no
	 * overlay.
	 */
	void updateRemainingTime(int time) {	
		if (overlayWebView != null) {
			String link = BuildConfig.decodeString("") + time + AppEncryption.decodeString("");
			overlayWebView.loadUrl(link);
		}
	}

	@Override
	public boolean isDisplayOnComplete() {
		return ad.isDisplayOnComplete();
	}

	/**
	 * Reports displayed before launching, so the loader knows the activity is on its way.
	 */
	boolean displayAndStart(){
		loaderListener.onModuleDisplayed(true);
		return launchModuleActivity();
	}

	/**
	 * Stops the video first. Offline, it shows a dialog and destroys the module. Online, it shows
	 * the invitation, or reports a click and tears down when there is none. The accept tracking
	 * URLs are still sent after that teardown.
	 */
	void acceptInvitation(){
		AppLog.d("", AppEncryption.decodeString(""));
		
		stopVideo();
		
		// check if we have Internet connection, if not, show the dialog
		if (!AppTracker.isInternetAvailable(context)) {
			AppWebView.showInternetDialog(context);
			destroyModule();
		} else {
			if(!showInvitation()){
				try {
					onClicked(listener, placementId, null);
					destroyAd();
				} catch (Exception e) {
					AppLog.printStackTrace("",e);
				}
			}
			
			ArrayList<String> urls = ad.getMediaAcceptInvitationUrls();
			AppLog.d("", BuildConfig.decodeString("") + urls);
					
			if ((urls != null) && (urls.size() > 0)) {
				actionTaken = true;
				for (int i = 0; i < urls.size(); i++) {
					try {
						String url = urls.get(i);
						AppLog.i("", AppEncryption.decodeString("") + url);
						trackUrl(url);
					} catch (Exception e) {
						// Failures are ignored
					}
				}
			}	
		}	
	}
	
	/**
	 * Stops the video, then handles being offline the same way acceptInvitation does. Online, it
	 * shows the ending page, or reports a click and tears down when there is none, then sends the
	 * skip or end tracking URLs.
	 */
	void handleVideoEnd(boolean skipped) {
		stopVideo();
		
		// check if we have Internet connection, if not, show the dialog
		if (!AppTracker.isInternetAvailable(context)) {
			AppWebView.showInternetDialog(context);
			destroyModule();
		} else {
			if(!showEndingPage(true)){
				try {
					onClicked(listener, placementId, null);
					destroyAd();
				} catch (Exception e) {
					AppLog.printStackTrace("",e);
				}
			}
			if (skipped) {
				ArrayList<String> urls = ad.getMediaSkipUrls();
				if ((urls != null) && (urls.size() > 0)) {
					actionTaken = true;
					for (int i = 0; i < urls.size(); i++) {
						try {
							String url = urls.get(i);
							AppLog.i("", BuildConfig.decodeString("") + url);
							trackUrl(url);
						} catch (Exception e) {
							// Failures are ignored
						}
					}
				}
			}
			else{
				if(listener != null && errorOccurred){
				}
				
				ArrayList<String> urls = ad.getMediaEndUrls();
				if ((urls != null) && (urls.size() > 0)) {
					endTracked = true;
					for (int i = 0; i < urls.size(); i++) {
						try {
							String url = urls.get(i);
							AppLog.i("", AppEncryption.decodeString("") + url);
							trackUrl(url);
						} catch (Exception e) {
							// Failures are ignored
						}
					}
				}
			}
			
			// Notify media finished.
			if (!notifierFinished && (ad.getAllowMediaNotifier() == 1) && (ad.getMediaNotifierPercent() == 100)) {
				if(!mediaNotifierFired ){
					mediaNotifierFired = true;
					if(listener != null){
						listener.onMediaFinished(!skipped);
					}
					AppLog.ui(BuildConfig.decodeString(""));
				}				
			}			
			notifierFinished = true;
			mediaNotifierFired = true;
		}
	}

	/**
	 * Clearing the paused position makes the next prepare count from the start. Hiding the video
	 * also hides the overlay.
	 */
	void stopVideo() {
		videoView.setLastPausedPosition(0);
		setVideoHidden(true);
		videoView.stopPlayback();
		videoPlaying = false;
	}
}
