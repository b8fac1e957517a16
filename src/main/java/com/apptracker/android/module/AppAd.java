/*
 * Models one ad received as JSON: its layout (size, position, orientation, full-screen flag, mask
 * alpha), its HTML content, optional video settings, and many lists of tracking URLs grouped by
 * event. createWithJsonData is the entry point. It reads the top-level object, then the optional
 * nested video object, and falls back to defaults for absent optional keys. Only after every read
 * succeeds does it build the instance through its setters, turning each JSONArray into an
 * ArrayList<String> with parseStringArray. The class is Serializable, so its fields make up the
 * serialized form; toString dumps most of them, and unscramble is a standalone static decoder that
 * the other methods here do not call.
 */
package com.apptracker.android.module;

import com.apptracker.android.BuildConfig;
import com.apptracker.android.util.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable bean. Every setter stores the reference it is given, so a list getter returns the
 * same ArrayList the caller or factory supplied, and changes made through that list show up in
 * this ad.
 */
public class AppAd implements Serializable {

	/**
	 * Standard Java serialization compares this id when reading an instance back. Keeping it fixed
	 * lets stored ads load after recompilation, but adding, removing or retyping fields still
	 * changes what the stored form holds.
	 */
	private static final long serialVersionUID = 6143504164927898177L;

	/**
	 * CONSTANT_ZERO is the default for allowSkip, and parseStringArray uses it for its
	 * empty-length test and as its loop start.
	 */
	public static final int CONSTANT_ZERO = 0;
	public static final int CONSTANT_ONE = 1;
	public static final int CONSTANT_TWO = 2;
	
	/**
	 * Key names in the ad JSON. KEY_ORIENTATION through KEY_CLICK_TRACKING_URLS (except
	 * KEY_CACHE), plus KEY_VIDEO, KEY_EXPIRY and KEY_DISPLAY_ON_COMPLETE, are read from the
	 * top-level object. All the others are read only inside the nested object stored under
	 * KEY_VIDEO.
	 */
	private static final String KEY_ORIENTATION = "orientation";
	private static final String KEY_POSITION_Y = "positionY";
	private static final String KEY_POSITION_X = "positionX";
	private static final String KEY_HTML = "html";
	private static final String KEY_FULL_SCREEN = "fullScreen";
	private static final String KEY_MASK_ALPHA = "maskAlpha";
	private static final String KEY_CACHE = "cache";
	private static final String KEY_CLOSE_TRACKING_URLS = "closeTrackingUrls";
	private static final String KEY_CLICK_TRACKING_URLS = "clickTrackingUrls";
	private static final String KEY_VIDEO = "video";
	private static final String KEY_EXPIRY = "expiry";
	private static final String KEY_OVERLAY_HTML = "overlayHtml";
	private static final String KEY_STARTING_HTML = "startingHtml";
	private static final String KEY_ENDING_HTML = "endingHtml";
	private static final String KEY_INVITATION_HTML = "invitationHtml";
	private static final String KEY_BACKGROUND_HTML = "backgroundHtml";
	private static final String KEY_MEDIA_URL = "mediaUrl";
	private static final String KEY_MEDIA_START_URLS = "mediaStartUrls";
	private static final String KEY_MEDIA_PROGRESS_25_URLS = "mediaProgress25Urls";
	private static final String KEY_MEDIA_PROGRESS_50_URLS = "mediaProgress50Urls";
	private static final String KEY_MEDIA_PROGRESS_75_URLS = "mediaProgress75Urls";
	private static final String KEY_MEDIA_END_URLS = "mediaEndUrls";
	private static final String KEY_MEDIA_MUTE_URLS = "mediaMuteUrls";
	private static final String KEY_MEDIA_UNMUTE_URLS = "mediaUnmuteUrls";
	private static final String KEY_MEDIA_PAUSE_URLS = "mediaPauseUrls";
	private static final String KEY_MEDIA_RESUME_URLS = "mediaResumeUrls";
	private static final String KEY_MEDIA_REPLAY_URLS = "mediaReplayUrls";
	private static final String KEY_MEDIA_FULLSCREEN_URLS = "mediaFullscreenUrls";
	private static final String KEY_MEDIA_EXIT_FULLSCREEN_URLS = "mediaExitFullscreenUrls";
	private static final String KEY_MEDIA_SKIP_URLS = "mediaSkipUrls";
	private static final String KEY_MEDIA_ACCEPT_INVITATION_URLS = "mediaAcceptInvitationUrls";
	private static final String KEY_ALLOW_SKIP = "allowSkip";
	private static final String KEY_AUTO_PLAY = "autoPlay";
	private static final String KEY_KEEP_ASPECT_RATIO = "keepAspectRatio";
	private static final String KEY_DISPLAY_ON_COMPLETE = "displayOnComplete";
	private static final String KEY_ALLOW_MEDIA_NOTIFIER = "allowMediaNotifier";
	private static final String KEY_MEDIA_NOTIFIER_PERCENT= "mediaNotifierPercent";

	/**
	 * EMPTY_STRING_1 is the html fallback and the key looked up for height and width.
	 * EMPTY_STRING_2 is the log tag and the argument given to BuildConfig.decodeString for every
	 * log message and toString label.
	 */
	private static final String EMPTY_STRING_1 = "";
	private static final String EMPTY_STRING_2 = "";
	/**
	 * Never read from JSON; createWithJsonData sets it to null, leaving callers to fill it through
	 * setMediaLocalPath.
	 */
	private String mediaLocalPath;

	/**
	 * Stored as the raw integer from JSON, or 0 when the key is absent; no range check is applied.
	 */
	private int orientation;
	private int width;
	private int height;
	
	private String html;
	private boolean video;
	private boolean fullScreen;
	/**
	 * 0.5f whenever the JSON value is absent or is not a parsable string.
	 */
	private float maskAlpha;
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * Raw integer from the video object. It is 2 when there is no video object or no cache key.
	 */
	private int cache;
	/**
	 * Kept as an int flag exactly as received, unlike autoPlay, which the factory reduces to a
	 * boolean.
	 */
	private int allowSkip = CONSTANT_ZERO;
	private boolean autoPlay;
	private String mediaUrl;
	private String backgroundHtml;
	private String startingHtml;
	private String overlayHtml;
	private String endingHtml;
	private String invitationHtml;
	private boolean keepAspectRatio;
	private ArrayList<String> mediaStartUrls;
	private ArrayList<String> mediaEndUrls;
	private ArrayList<String> mediaSkipUrls;
	private ArrayList<String> mediaReplayUrls;
	private ArrayList<String> mediaProgress25Urls ;
	private ArrayList<String> mediaProgress50Urls ;
	private ArrayList<String> mediaProgress75Urls;
	/**
	 * The factory sets 0, and nothing in this class updates it.
	 */
	private long timeStamp;
	/**
	 * True only when the top-level key holds the integer 1.
	 */
	private boolean displayOnComplete = false;
	
	private ArrayList<String> mediaMuteUrls;
	private ArrayList<String> mediaUnmuteUrls;
	private ArrayList<String> mediaPauseUrls;
	private ArrayList<String> mediaResumeUrls;
	private ArrayList<String> mediaFullscreenUrls;
	private ArrayList<String> mediaExitFullscreenUrls;
	private ArrayList<String> mediaAcceptInvitationUrls;
	/**
	 * Both are raw integers from the video object, defaulting to 0 and 100 respectively.
	 */
	private int allowMediaNotifier;
	private int mediaNotifierPercent;
	
	/**
	 * Same value as the fallback in createWithJsonData, so an ad built with new AppAd() agrees
	 * with one parsed without KEY_EXPIRY.
	 */
	private long	cacheExpiry = 259200;
	private int positionX;
	private int positionY;
	
	/**
	 * Both lists are required in the JSON: a missing key makes the factory return null. Every
	 * media list, by contrast, is optional and becomes an empty list.
	 */
	private ArrayList<String> closeTrackingUrls;
	private ArrayList<String> clickTrackingUrls;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getCache() {
		return cache;
	}

	public void setCache(int cache) {
		this.cache = cache;
	}

	public int getAllowSkip() {
		return allowSkip;
	}

	public void setAllowSkip(int allowSkip) {
		this.allowSkip = allowSkip;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getBackgroundHtml() {
		return backgroundHtml;
	}

	public void setBackgroundHtml(String backgroundHtml) {
		this.backgroundHtml = backgroundHtml;
	}

	public String getStartingHtml() {
		return startingHtml;
	}

	public void setStartingHtml(String startingHtml) {
		this.startingHtml = startingHtml;
	}

	public String getOverlayHtml() {
		return overlayHtml;
	}

	public void setOverlayHtml(String overlayHtml) {
		this.overlayHtml = overlayHtml;
	}

	public String getEndingHtml() {
		return endingHtml;
	}

	public void setEndingHtml(String endingHtml) {
		this.endingHtml = endingHtml;
	}
	
	public String getInvitationHtml() {
		return invitationHtml;
	}

	public void setInvitationHtml(String invitationHtml) {
		this.invitationHtml = invitationHtml;
	}

	public boolean isKeepAspectRatio() {
		return keepAspectRatio;
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}
	
	public ArrayList<String> getMediaStartUrls() {
		return mediaStartUrls;
	}

	public void setMediaStartUrls(ArrayList<String> mediaStartUrls) {
		this.mediaStartUrls = mediaStartUrls;
	}

	public ArrayList<String> getMediaEndUrls() {
		return mediaEndUrls;
	}

	public void setMediaEndUrls(ArrayList<String> mediaEndUrls) {
		this.mediaEndUrls = mediaEndUrls;
	}

	public ArrayList<String> getMediaSkipUrls() {
		return mediaSkipUrls;
	}

	public void setMediaSkipUrls(ArrayList<String> mediaSkipUrls) {
		this.mediaSkipUrls = mediaSkipUrls;
	}

	public ArrayList<String> getMediaReplayUrls() {
		return mediaReplayUrls;
	}

	public void setMediaReplayUrls(ArrayList<String> mediaReplayUrls) {
		this.mediaReplayUrls = mediaReplayUrls;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getMediaLocalPath() {
		return mediaLocalPath;
	}

	public void setMediaLocalPath(String mediaLocalPath) {
		this.mediaLocalPath = mediaLocalPath;
	}

	public ArrayList<String> getMediaMuteUrls() {
		return mediaMuteUrls;
	}

	public void setMediaMuteUrls(ArrayList<String> mediaMuteUrls) {
		this.mediaMuteUrls = mediaMuteUrls;
	}

	public ArrayList<String> getMediaUnmuteUrls() {
		return mediaUnmuteUrls;
	}

	public void setMediaUnmuteUrls(ArrayList<String> mediaUnmuteUrls) {
		this.mediaUnmuteUrls = mediaUnmuteUrls;
	}

	public ArrayList<String> getMediaPauseUrls() {
		return mediaPauseUrls;
	}

	public void setMediaPauseUrls(ArrayList<String> mediaPauseUrls) {
		this.mediaPauseUrls = mediaPauseUrls;
	}

	public ArrayList<String> getMediaResumeUrls() {
		return mediaResumeUrls;
	}

	public void setMediaResumeUrls(ArrayList<String> mediaResumeUrls) {
		this.mediaResumeUrls = mediaResumeUrls;
	}

	public ArrayList<String> getMediaFullscreenUrls() {
		return mediaFullscreenUrls;
	}

	public void setMediaFullscreenUrls(ArrayList<String> mediaFullscreenUrls) {
		this.mediaFullscreenUrls = mediaFullscreenUrls;
	}

	public ArrayList<String> getMediaProgress25Urls() {
		return mediaProgress25Urls;
	}
	public void setMediaProgress25Urls(
			ArrayList<String> mediaProgress25Urls) {
		this.mediaProgress25Urls = mediaProgress25Urls;
	}
	
	public ArrayList<String> getMediaProgress50Urls() {
		return mediaProgress50Urls;
	}
	
	public void setMediaProgress50Urls(
			ArrayList<String> mediaProgress50Urls) {
		this.mediaProgress50Urls = mediaProgress50Urls;
	}
	
	public ArrayList<String> getMediaProgress75Urls() {
		return mediaProgress75Urls;
	}
	
	public void setMediaProgress75Urls(
			ArrayList<String> mediaProgress75Urls) {
		this.mediaProgress75Urls = mediaProgress75Urls;
	}
	
	public ArrayList<String> getMediaExitFullscreenUrls() {
		return mediaExitFullscreenUrls;
	}

	public void setMediaExitFullscreenUrls(
			ArrayList<String> mediaExitFullscreenUrls) {
		this.mediaExitFullscreenUrls = mediaExitFullscreenUrls;
	}

	public ArrayList<String> getMediaAcceptInvitationUrls() {
		return mediaAcceptInvitationUrls;
	}

	public void setMediaAcceptInvitationUrls(
			ArrayList<String> mediaAcceptInvitationUrls) {
		this.mediaAcceptInvitationUrls = mediaAcceptInvitationUrls;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public ArrayList<String> getCloseTrackingUrls() {
		return closeTrackingUrls;
	}

	public void setCloseTrackingUrls(ArrayList<String> closeTrackingUrls) {
		this.closeTrackingUrls = closeTrackingUrls;
	}

	public ArrayList<String> getClickTrackingUrls() {
		return clickTrackingUrls;
	}

	public void setClickTrackingUrls(ArrayList<String> clickTrackingUrls) {
		this.clickTrackingUrls = clickTrackingUrls;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
	
	public long getCacheExpiry() {
		return cacheExpiry;
	}

	public void setCacheExpiry(long cacheExpiry) {
		this.cacheExpiry = cacheExpiry;
	}

	public boolean isDisplayOnComplete() {
		return displayOnComplete;
	}

	
	public void setDisplayOnComplete(boolean displayOnComplete) {
		this.displayOnComplete = displayOnComplete;
	}

	public float getMaskAlpha() {
		return maskAlpha;
	}

	public void setMaskAlpha(float maskAlpha) {
		this.maskAlpha = maskAlpha;
	}

	public int getAllowMediaNotifier() {
		return allowMediaNotifier;
	}

	public void setAllowMediaNotifier(int allowMediaNotifier) {
		this.allowMediaNotifier = allowMediaNotifier;
	}

	public int getMediaNotifierPercent() {
		return mediaNotifierPercent;
	}

	public void setMediaNotifierPercent(int mediaNotifierPercent) {
		this.mediaNotifierPercent = mediaNotifierPercent;
	}

	/**
	 * Works in two phases. First every value is read into locals; a JSONException at any point
	 * logs an error and returns null. Only then is a new AppAd filled, so a failed parse never
	 * yields a half-populated instance. Required top-level keys are positionX, positionY,
	 * fullScreen and both tracking arrays; every other key falls back to a default.
	 */
	public static AppAd createWithJsonData(JSONObject jsonObject) {
		
		// Null input is logged as an error and yields null rather than throwing.
		if (jsonObject == null) 
		{
			AppLog.e(EMPTY_STRING_2, BuildConfig.decodeString(EMPTY_STRING_2));
			return null;
		}
		
		boolean video, autoPlay, keepAspectRatio, displayOnComplete;
		String html, mediaUrl, backgroundHtml, startingHtml, overlayHtml, endingHtml, invitationHtml;
		long cacheExpiry;
		int cache, allowSkip;
		int width, height, positionX, positionY, orientation;
		JSONArray mediaStartUrls, mediaEndUrls,  mediaSkipUrls,  mediaReplayUrls,  mediaUnmuteUrls,  mediaPauseUrls,  mediaResumeUrls;
		JSONArray mediaMuteUrls, closeTrackingUrls, clickTrackingUrls;
		JSONArray mediaFullscreenUrls, mediaExitFullscreenUrls, mediaAcceptInvitationUrls ;
		JSONArray mediaProgress25Urls, mediaProgress50Urls, mediaProgress75Urls;
		int allowMediaNotifier, mediaNotifierPercent;
		float maskAlpha;
		boolean fullScreen;

		try {

			
			cacheExpiry = 259200;
			// Read in its own try so that a missing or non-numeric expiry keeps the default
			// instead of failing the whole parse.
			try { cacheExpiry = jsonObject.getLong(KEY_EXPIRY); } catch(Exception e) { }
			
			// Absent html becomes EMPTY_STRING_1.
			html = jsonObject.has(KEY_HTML) ? (String)jsonObject.get(KEY_HTML) : EMPTY_STRING_1;
			height = jsonObject.has(EMPTY_STRING_1) ? jsonObject.getInt(EMPTY_STRING_1) : CONSTANT_ZERO;
			width = jsonObject.has(EMPTY_STRING_1) ? jsonObject.getInt(EMPTY_STRING_1) : CONSTANT_ZERO;
			// Only the integer 1 maps to true, so 0 or 2 give false. A value that cannot be read
			// as an int throws JSONException and fails the parse.
			displayOnComplete = jsonObject.has(KEY_DISPLAY_ON_COMPLETE) ?(jsonObject.getInt(KEY_DISPLAY_ON_COMPLETE) == 1? true : false): false;
			// An absent key gives 0; there is no check that the value is a known orientation.
			orientation = jsonObject.has(KEY_ORIENTATION) ? jsonObject.getInt(KEY_ORIENTATION) : 0;
			// getInt throws JSONException when positionX or positionY is missing or cannot be
			// converted to int, which ends the parse with null.
			positionX = jsonObject.getInt(KEY_POSITION_X);
			positionY = jsonObject.getInt(KEY_POSITION_Y);
			
			// getJSONArray throws when either key is missing or is not an array, so both tracking
			// lists are mandatory.
			closeTrackingUrls = jsonObject.getJSONArray(KEY_CLOSE_TRACKING_URLS);
			clickTrackingUrls = jsonObject.getJSONArray(KEY_CLICK_TRACKING_URLS); 
			
			// Also mandatory: a missing fullScreen key fails the parse, 1 gives true, and any
			// other integer gives false.
			fullScreen = jsonObject.getInt(KEY_FULL_SCREEN)==1?true:false;
			
			maskAlpha = 0.5f;
			// Only a JSON string such as "0.7" is parsed. A numeric 0.7 fails the String cast, and
			// that failure, a missing key or an unparsable string is all swallowed here, keeping
			// 0.5f.
			try { maskAlpha = Float.parseFloat( (String) jsonObject.get(KEY_MASK_ALPHA)); } catch(Exception e) { } 
			
			// Every video-related local is set to its no-video value before the optional block.
			// This makes each one definitely assigned for the build phase, so an ad without
			// KEY_VIDEO gets null lists (empty after parsing) and the defaults below.
			mediaStartUrls = null;
			mediaEndUrls = null;
			mediaSkipUrls = null;
			mediaReplayUrls = null;
			mediaMuteUrls = null;
			mediaUnmuteUrls = null;
			mediaPauseUrls = null;
			mediaResumeUrls = null;
			mediaFullscreenUrls = null;
			mediaExitFullscreenUrls = null;
			mediaAcceptInvitationUrls = null; 
			mediaProgress25Urls = null ;
			mediaProgress50Urls = null ;
			mediaProgress75Urls = null;
			mediaUrl = null;
			backgroundHtml = null;
			startingHtml  = null;
			overlayHtml  = null;
			endingHtml  = null;
			invitationHtml  = null;
		  
			// These match the fallbacks used inside the video block, so a missing key and a
			// missing video object give the same result.
			allowSkip = 0;
			autoPlay = true;
			keepAspectRatio = true;
			allowMediaNotifier = 0;
			mediaNotifierPercent = 100;
			cache = 2;
				
			
			if (jsonObject.has(KEY_VIDEO)) {
				// getJSONObject throws if KEY_VIDEO holds something other than an object, which
				// fails the whole parse.
				JSONObject videoObject = jsonObject.getJSONObject(KEY_VIDEO);
				
				cache = videoObject.has(KEY_CACHE) ? videoObject.getInt(KEY_CACHE) : 2;
				allowSkip = videoObject.has(KEY_ALLOW_SKIP) ? videoObject.getInt(KEY_ALLOW_SKIP) : 0;
				// Read as (has ? (getInt == 1) : true): a present 1 gives true, any other present
				// integer gives false, and an absent key gives true; keepAspectRatio on the next
				// line follows the same pattern.
				autoPlay = videoObject.has(KEY_AUTO_PLAY) ? videoObject.getInt(KEY_AUTO_PLAY)==1?true:false : true;
				keepAspectRatio = videoObject.has(KEY_KEEP_ASPECT_RATIO) ? videoObject.getInt(KEY_KEEP_ASPECT_RATIO)==1? true: false : true;
				// Each list key maps to null when absent; parseStringArray later turns that null
				// into an empty list.
				mediaStartUrls = videoObject.has(KEY_MEDIA_START_URLS) ? videoObject.getJSONArray(KEY_MEDIA_START_URLS) : null;
				mediaEndUrls = videoObject.has(KEY_MEDIA_END_URLS) ? videoObject.getJSONArray(KEY_MEDIA_END_URLS) : null;
				mediaSkipUrls = videoObject.has(KEY_MEDIA_SKIP_URLS) ? videoObject.getJSONArray(KEY_MEDIA_SKIP_URLS) : null;
				mediaReplayUrls = videoObject.has(KEY_MEDIA_REPLAY_URLS) ? videoObject.getJSONArray(KEY_MEDIA_REPLAY_URLS) : null;
				// Whether this key is present decides the video flag after the try block.
				mediaUrl = videoObject.has(KEY_MEDIA_URL) ? videoObject.getString(KEY_MEDIA_URL) : null;
				
				backgroundHtml = videoObject.has(KEY_BACKGROUND_HTML) ? videoObject.getString(KEY_BACKGROUND_HTML) : null;
				startingHtml = videoObject.has(KEY_STARTING_HTML) ? videoObject.getString(KEY_STARTING_HTML) : null;
				overlayHtml = videoObject.has(KEY_OVERLAY_HTML) ? videoObject.getString(KEY_OVERLAY_HTML) : null;
				endingHtml = videoObject.has(KEY_ENDING_HTML) ? videoObject.getString(KEY_ENDING_HTML) : null;
				invitationHtml = videoObject.has(KEY_INVITATION_HTML) ? videoObject.getString(KEY_INVITATION_HTML) : null;
				
				
				mediaProgress25Urls = videoObject.has(KEY_MEDIA_PROGRESS_25_URLS) ? videoObject.getJSONArray(KEY_MEDIA_PROGRESS_25_URLS) : null;
				mediaProgress50Urls = videoObject.has(KEY_MEDIA_PROGRESS_50_URLS) ? videoObject.getJSONArray(KEY_MEDIA_PROGRESS_50_URLS) : null;
				mediaProgress75Urls = videoObject.has(KEY_MEDIA_PROGRESS_75_URLS) ? videoObject.getJSONArray(KEY_MEDIA_PROGRESS_75_URLS) : null;
				
				// A present value is kept as given, so a notifier percent of 0 or above 100 passes
				// through unchanged.
				allowMediaNotifier = videoObject.has(KEY_ALLOW_MEDIA_NOTIFIER) ? videoObject.getInt(KEY_ALLOW_MEDIA_NOTIFIER) : 0; 
				mediaNotifierPercent = videoObject.has(KEY_MEDIA_NOTIFIER_PERCENT) ? videoObject.getInt(KEY_MEDIA_NOTIFIER_PERCENT) : 100 ; 
				
				mediaMuteUrls = videoObject.has(KEY_MEDIA_MUTE_URLS) ? videoObject.getJSONArray(KEY_MEDIA_MUTE_URLS) : null;
				mediaUnmuteUrls = videoObject.has(KEY_MEDIA_UNMUTE_URLS) ? videoObject.getJSONArray(KEY_MEDIA_UNMUTE_URLS) : null;
				mediaPauseUrls = videoObject.has(KEY_MEDIA_PAUSE_URLS) ? videoObject.getJSONArray(KEY_MEDIA_PAUSE_URLS) : null;
				mediaResumeUrls = videoObject.has(KEY_MEDIA_RESUME_URLS) ? videoObject.getJSONArray(KEY_MEDIA_RESUME_URLS) : null;
				
				mediaFullscreenUrls = videoObject.has(KEY_MEDIA_FULLSCREEN_URLS) ? videoObject.getJSONArray(KEY_MEDIA_FULLSCREEN_URLS) : null;  
				mediaExitFullscreenUrls = videoObject.has(KEY_MEDIA_EXIT_FULLSCREEN_URLS) ? videoObject.getJSONArray(KEY_MEDIA_EXIT_FULLSCREEN_URLS) : null;  
				mediaAcceptInvitationUrls = videoObject.has(KEY_MEDIA_ACCEPT_INVITATION_URLS) ? videoObject.getJSONArray(KEY_MEDIA_ACCEPT_INVITATION_URLS) : null; 

				// Debug log of the three progress arrays; an absent array prints as null.
				AppLog.d(EMPTY_STRING_2, BuildConfig.decodeString(EMPTY_STRING_2) + mediaProgress25Urls + BuildConfig.decodeString(EMPTY_STRING_2) + mediaProgress50Urls + BuildConfig.decodeString(EMPTY_STRING_2) + mediaProgress75Urls );
				
				 
			} 
			
			
		} catch (JSONException e) {
			// Reached on any JSONException from a required key or a wrong type; no AppAd has been
			// created at this point.
			AppLog.e(EMPTY_STRING_2, BuildConfig.decodeString(EMPTY_STRING_2) + e);
			return null;
		}
		
		// The video flag is derived rather than read: it is true only when the video object
		// carried KEY_MEDIA_URL. For example, a video object holding only cache and allowSkip
		// still gives video false, while those settings are kept.
		video = mediaUrl != null;
		
		AppAd appAd = new AppAd();
		
		appAd.setWidth(width);
		appAd.setHeight(height);
		appAd.setFullScreen(fullScreen);
		appAd.setPositionX(positionX);
		appAd.setPositionY(positionY);
		appAd.setMaskAlpha(maskAlpha);
		
		// parseStringArray never returns null, so every list field on a parsed ad is a non-null
		// ArrayList, possibly empty.
		appAd.setCloseTrackingUrls(parseStringArray(closeTrackingUrls));
		appAd.setClickTrackingUrls(parseStringArray(clickTrackingUrls));
		
		appAd.setHtml(html);
		appAd.setVideo(video);
		appAd.setCache(cache);
		appAd.setCacheExpiry(cacheExpiry);  
		appAd.setAllowSkip(allowSkip);
		appAd.setAutoPlay(autoPlay);
		appAd.setKeepAspectRatio(keepAspectRatio);
		appAd.setOrientation(orientation);
		appAd.setMediaUrl(mediaUrl);
		
		// Neither value comes from JSON; a fresh ad always starts with a null local path and a
		// zero time stamp.
		appAd.setMediaLocalPath(null);
		appAd.setBackgroundHtml(backgroundHtml);
		appAd.setStartingHtml(startingHtml);
		appAd.setOverlayHtml(overlayHtml);
		appAd.setEndingHtml(endingHtml);
		appAd.setInvitationHtml(invitationHtml);
		appAd.setTimeStamp(0);
		appAd.setMediaStartUrls(parseStringArray(mediaStartUrls));
		appAd.setMediaEndUrls(parseStringArray(mediaEndUrls));
		appAd.setMediaSkipUrls(parseStringArray(mediaSkipUrls));
		appAd.setMediaReplayUrls(parseStringArray(mediaReplayUrls));
		
		appAd.setMediaMuteUrls(parseStringArray(mediaMuteUrls));
		appAd.setMediaUnmuteUrls(parseStringArray(mediaUnmuteUrls));
		appAd.setMediaPauseUrls(parseStringArray(mediaPauseUrls));
		appAd.setMediaResumeUrls(parseStringArray(mediaResumeUrls));
		
		appAd.setMediaFullscreenUrls(parseStringArray(mediaFullscreenUrls));
		appAd.setMediaExitFullscreenUrls(parseStringArray(mediaExitFullscreenUrls));
		appAd.setMediaAcceptInvitationUrls(parseStringArray(mediaAcceptInvitationUrls));
		
		appAd.setMediaProgress25Urls(parseStringArray(mediaProgress25Urls));
		appAd.setMediaProgress50Urls(parseStringArray(mediaProgress50Urls));
		appAd.setMediaProgress75Urls(parseStringArray(mediaProgress75Urls));
		appAd.setAllowMediaNotifier(allowMediaNotifier);
		appAd.setMediaNotifierPercent(mediaNotifierPercent);
		appAd.setDisplayOnComplete(displayOnComplete);

		
		return appAd;
	}
	
	/**
	 * Each value is preceded by a label from BuildConfig.decodeString. The media lists are
	 * stringified with direct toString() calls, so this method relies on them being non-null,
	 * which holds for instances built by createWithJsonData.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(BuildConfig.decodeString(EMPTY_STRING_2)).append(width);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(height);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(positionX);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(positionY);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(fullScreen);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(maskAlpha);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(cacheExpiry);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(closeTrackingUrls);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(clickTrackingUrls);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(cacheExpiry);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(timeStamp);		
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(html);
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaProgress25Urls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaProgress50Urls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaProgress75Urls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaMuteUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaUnmuteUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaFullscreenUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaExitFullscreenUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaAcceptInvitationUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaPauseUrls.toString());
		sb.append(BuildConfig.decodeString(EMPTY_STRING_2)).append(this.mediaResumeUrls.toString());
		
		return sb.toString();
	}

	/**
	 * Copies a JSONArray into a new ArrayList<String>, keeping the order. Any element for which
	 * getString throws is skipped without logging, so the result can be shorter than the input.
	 */
	private static ArrayList<String> parseStringArray(JSONArray jsonArray) {
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		// Null and empty input both give a fresh empty list; the caller never receives null and
		// never shares a list with another field.
		if (jsonArray == null || jsonArray.length() == CONSTANT_ZERO){
			return arrayList;
		}
		
		for (int i = CONSTANT_ZERO; i < jsonArray.length(); i++) {
			try {
				arrayList.add(jsonArray.getString(i));
			} catch (Exception e) { }
		}

		return arrayList;
	}
	
	// Decodes from the end, XOR-ing characters alternately with 108 and 52.
	public static String unscramble(String string) {
		// The output has the input's length, and every position is written exactly once. An empty
		// input skips the loop and returns an empty string.
		char[] saachar =new char[string.length()];
		// i starts at the last index and j one before it, and each round steps both back by two.
		// With length 4 the rounds are (i=3, j=2) and (i=1, j=0), after which i=-1 ends the loop.
		// With length 3 the rounds are (i=2, j=1) and then i=0 alone.
		for (int i = string.length() - 1, j = i - 1; i >= 0 ; i = j - 1, j = i - 1 ){
			saachar[i] = (char) (string.charAt(i) ^ 108);
			// Handles odd lengths, where the final round has no partner index. For length 3, index
			// 0 takes the 108 key and the loop stops before j=-1 would be written.
			if (j < 0)
				break;
			saachar[j] = (char) (string.charAt(j) ^ 52);
		}
		return new String(saachar);
	}

}
