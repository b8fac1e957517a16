/*
 * Hosts MRAID ads in a WebView by injecting a JavaScript `mraid` object into the ad markup before
 * it loads. The script calls into the native `mraidBridge` object, and native code talks back to
 * the page through JS strings run with WebViewJSRunner. When a page finishes loading, the state
 * moves from LOADING to DEFAULT, or to EXPANDED for a banner expanded with a URL; the supports
 * flags and position are set, then `ready` fires. The view also keeps the banner's own ad so it
 * can be reloaded after such an expand, passes orientation properties to a listener, and pulls an
 * impression URL out of the markup.
 */
package com.evriria.sdk.view.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.command.LaunchBrowserCommand;
import com.evriria.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.MraidJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.OnSetOrientationPropertiesListener;
import com.evriria.sdk.controller.listener.PlayPauseListener;
import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.WebViewJSRunner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every state change, event and load step goes through this view, so callers must use its methods
 * rather than run MRAID JS on it directly.
 */
public class ASMraidWebView extends ASWebView {
	
	/**
	 * Public key for passing a banner view's id between components.
	 */
	public static final String MRAID_BANNER_VIEW_ID_KEY = "mraidBannerViewId";
	
	private final boolean supportsSms = true;
	private final boolean supportsTel = true;
	private final boolean supportsCalendar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	/**
	 * Field initializers run after the super constructor, so getContext() is already set here; the
	 * permission is checked once, when the view is built.
	 */
	private final boolean supportsStorePicture = getContext().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
	private final boolean supportsInlineVideo = true;
	private final boolean supportsVpaid = true;
	
	/**
	 * Sent to the page on every load, before the state event, so ads that read `supports` in their
	 * listeners see these values; the calendar and storePicture flags come from the fields above.
	 */
	private final String SET_SUPPORTS = "mraid.setSupports(true,true," + supportsCalendar + "," + supportsStorePicture + ",true,true);";
	/**
	 * Calling getCurrentPosition in the page also records its first result as the default
	 * position.
	 */
	private final String SET_DEFAULT_POSITION = "mraid.getCurrentPosition();";
	private final String FIRE_READY = "mraid.fireReady();";
	
	private OnSetOrientationPropertiesListener onSetOrientationPropertiesListener;
	
	/**
	 * Starts as LOADING and is changed only through updateMraidState.
	 */
	private MraidState mraidState = MraidState.LOADING;

	private MraidJavascriptInterfaceListener mraidJavascriptInterfaceListener;
	
	/** used to notify the javascript with various event information **/
	private static String eventJs(MraidEvent event, Object[] args) {
		// Builds one page call from the event name and arguments. With name n and args {true, 5,
		// "a'b"} this yields mraid.fireEvent('n',true,5,'a\'b'); and an empty array yields
		// mraid.fireEvent('n');
		return "mraid.fireEvent('" + event.getName() + "'" + formatArgs(args) + ");";
	}

	private static String formatArgs(Object[] args) {
		String result = "";
		for(Object arg: args)
			result += "," + formatArg(arg);
		return result;
	}

	private static String formatArg(Object arg) {
		// Only Boolean and Integer go through unquoted; every other type, Long and Double
		// included, becomes a quoted JS string. Backslashes are doubled before quotes are escaped,
		// so the added escapes are not doubled again. A null element throws NullPointerException.
		return (arg instanceof Boolean || arg instanceof Integer) ? 
				arg.toString() : "'" + arg.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	/** initialize mraid bridge, add js interface (from API 17 on, where only its annotated methods reach the ad) and set client **/
	public ASMraidWebView(Context context, MraidJavascriptInterfaceListener listener, final ProviderListener providerListener, String controllerId) {
		super(context, controllerId);
		
		mraidJavascriptInterfaceListener = listener;
		// Lets the listener call back into this view, for example for sizes and state.
		listener.setAdView(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			MraidJavascriptInterface jsInterface = new MraidJavascriptInterface(context, listener);
			// The page script reaches native code only through this name, so it must match the
			// `mraidBridge` used in the injected script.
			addJavascriptInterface(jsInterface, "mraidBridge");
		}
		
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// A banner expanded with a URL starts in EXPANDED; any other page, including the
				// banner's own ad reloaded after such an expand, starts in DEFAULT.
				if (isExpandedBannerWithUrl) {
					updateMraidState(MraidState.EXPANDED, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
				} else {
					updateMraidState(MraidState.DEFAULT, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
				}
				// Native listeners hear of readiness only after the page's own ready event has
				// been queued.
				mraidJavascriptInterfaceListener.fireEvent(EvriRiaEvent.MRAID_READY);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				EvriRiaLog.d(getClass().getName(), "Loading resource: " + url);
			}
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				EvriRiaLog.d(getClass().getName(), "Loading URL: " + url);
				// Every navigation the page starts opens outside the view, and returning true
				// keeps the ad itself loaded.
				new LaunchBrowserCommand(getContext(), url).execute();
				return true;
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Lets ad video start without a tap; the call exists only from this API level on.
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
		// Hands the provider a way to pause and resume this view without giving it the view
		// itself.
		PlayPauseListener playPauseListener = new PlayPauseListener() {
			@Override public void onPause() { pause(); }
			@Override public void onPlay() { resume(); }
		};
		providerListener.onPlayPauseListenerCreated(playPauseListener);
	}
	
	// append custom javascript to the ad before it is loaded into the webview
	@Override
	protected String processData(String data) {
		
		// replace the mraid.js reference
		String newData = data.replaceFirst("['\"]mraid\\.js['\"]", "'replacement'");
		
		// insert our MRAID javascript
		if (newData.contains("<head>")) {
			// Injection prefers an exact `<head>` tag, then `<body>`, then the opening html tag
			// with any attributes, so the script is defined before the ad's own scripts run. A tag
			// with attributes such as `<head class=x>` falls through to the next case.
			newData = newData.replaceFirst("<head>", "<head>" + MRAID);
		} else if (newData.contains("<body>")){
			newData = newData.replaceFirst("<body>", "<body>" + MRAID);
		} else if (newData.contains("<html")){
			// `$0` keeps the matched tag. For example `<html lang='en'><div>` becomes `<html
			// lang='en'>` followed by the script and then `<div>`.
			newData = newData.replaceFirst("<html[^>]*>", "$0" + MRAID);
		} else {
			// Bare fragments are wrapped in a body, so the script still comes first.
			newData = "<body>" + MRAID + newData + "</body>";
		}
		
		return newData;
	}
	
	public void setIsExpandedBannerWithUrl() {
		// Must be set before loading the expand URL, so that its content does not replace ownAd
		// and the page starts in EXPANDED.
		isExpandedBannerWithUrl = true;
	}
	
	// keeps the banner's own ad, loaded again when its two-part expand closes
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (!isExpandedBannerWithUrl) {
			// Saves the arguments in call order, so reloadAfterExpandWithUrl can pass them back by
			// index.
			ownAd = new String[] { baseUrl, data, mimeType, encoding, historyUrl };
		}
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	void reloadAfterExpandWithUrl() {
		if (isExpandedBannerWithUrl) {
			// The flag is cleared first, so this load is stored as the own ad again and
			// onPageFinished reports DEFAULT. ownAd must have been set by an earlier load made
			// without the flag, or the indexing throws.
			isExpandedBannerWithUrl = false;
			loadDataWithBaseURL(ownAd[0], ownAd[1], ownAd[2], ownAd[3], ownAd[4]);
		}
	}
	
	public MraidJavascriptInterfaceListener getMraidJavascriptInterfaceListener() {
		return mraidJavascriptInterfaceListener;
	}
	
	/*
	 * Sets the callback to be used when orientation change properties are set.
	 */
	public void setOnSetOrientationPropertiesListener(final OnSetOrientationPropertiesListener listener) {
		this.onSetOrientationPropertiesListener = listener;
		if (listener != null) {
			// Replays the current values at once, so a listener set after the ad has sent its
			// properties still gets them; passing null only stops future notices.
			listener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
		}
	}
	
	public MraidState getMraidState() {
		return mraidState;
	}
	
	public void updateMraidState(MraidState newMraidState) {
		// Fires only the state event, with no JS before or after it.
		updateMraidState(newMraidState, "", "");
	}
	
	public void updateMraidState(MraidState newMraidState, final String jsBeforeStateUpdate, final String jsAfterStateUpdate) {
		mraidState = newMraidState;
		// Runs everything as one script, so JS placed before the state event runs before listeners
		// see it and the trailing JS runs after them. On page load this gives supports and
		// position, then the state change, then ready.
		final String jsToFireOnStateUpdate = jsBeforeStateUpdate + eventJs(MraidEvent.STATE_CHANGE, new Object[] { newMraidState.getName() }) + jsAfterStateUpdate;
		WebViewJSRunner.runIt(this, jsToFireOnStateUpdate);
		
		// check if we're at a state where we could change sizes
		if (newMraidState == MraidState.RESIZED || newMraidState == MraidState.EXPANDED || newMraidState == MraidState.DEFAULT) {
			// Other states, such as LOADING, fire no size change.
			mraidJavascriptInterfaceListener.onSizeChange();
		}
	}
	
	/**
	 * Only valid when the listener is the banner subtype; any other listener throws
	 * ClassCastException here.
	 */
	public void onExpandedBannerClose() {
		((MraidBannerJavascriptInterfaceListener) mraidJavascriptInterfaceListener).closeResizedBanner();
	}
	
	/*
	 * Applies the orientation properties set by the ad and notifies the listener.
	 */
	public void setOrientationProperties(final JSONObject properties) throws JSONException {
		// Both keys are required. If forceOrientation is missing, the JSONException is thrown
		// after allowOrientationChange has already been changed, and the listener is not told.
		allowOrientationChange = properties.getBoolean("allowOrientationChange");
		forceOrientation = properties.getString("forceOrientation");

		if (onSetOrientationPropertiesListener != null) {
			onSetOrientationPropertiesListener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
		}
	}
	
	public void fireViewableChange(boolean viewable) {
		// Sends viewable unquoted as a Boolean, and the page script copies it into its `viewable`
		// field before calling listeners.
		WebViewJSRunner.runIt(this, eventJs(MraidEvent.VIEWABLE_CHANGE, new Object[] { viewable }));
	}
	
	/**
	 * Fire MRAID event through to javascript.
	 */
	public void fireEvent(MraidEvent event, Object[] eventArgs) {
		// Arguments are formatted by formatArg, so only Boolean and Integer values reach the page
		// unquoted.
		WebViewJSRunner.runIt(this, eventJs(event, eventArgs));
	}
	
	/**
	 * Set by setIsExpandedBannerWithUrl and cleared by reloadAfterExpandWithUrl; it decides both
	 * the starting state and whether a load is kept in ownAd.
	 */
	private boolean isExpandedBannerWithUrl = false; 
	/**
	 * Holds baseUrl, data, mimeType, encoding and historyUrl, in that order.
	 */
	private String[] ownAd;
	/**
	 * These defaults match the page script's own orientationProperties defaults.
	 */
	private boolean allowOrientationChange = true;
	private String forceOrientation = "none";
	/**
	 * Stays empty until findImpressionURI finds the marker in the markup.
	 */
	public String mraidImpressionUriStr = "";
	// derives the impression URL from the event tracking URL in the ad markup
	public void findImpressionURI(String html) {

        // Newlines become spaces, so the marker can be found on any line.
        String newData = html.replace('\n', ' ');
        if (newData.contains("events.evriria")) {

            // Only the first occurrence is used.
            int impressionUriStrStartIndex = newData.indexOf("events.evriria");
            String sub = newData.substring(impressionUriStrStartIndex);
            // The URL ends at the first quote, whitespace or `>`, so it stops at the end of its
            // attribute value or tag.
            sub = sub.split("['\"\\s>]")[0];

            // Swaps the `ev=22` text for `ev=18` and adds an http scheme, since the markup holds
            // the address without one; if the marker is absent, the field keeps its previous
            // value.
            sub = "http://" + sub.replace("ev=22", "ev=18").trim();
            mraidImpressionUriStr = sub;

        }
	}
	
	/**
	 * The page-side API. Listeners are stored per event name; adding the same listener twice is
	 * ignored, and removing with no listener clears that event. fireEvent drops the event name,
	 * passes the rest to each listener, and stores viewable on viewableChange. The first
	 * getCurrentPosition result becomes the default position. An unknown custom close position
	 * falls back to top-right. setOrientationProperties and expand send JSON to the bridge.
	 * initVpaid subscribes each listed VPAID event so that its arguments are forwarded through
	 * onVpaidEvent, then starts the ad.
	 */
	private static final String MRAID =
		"<script>" +
		"var mraid = {\n" +
		"eventsListeners: {\n" +
		"ready: [],\n" +
		"    error: [],\n" +
		"    stateChange: [],\n" +
		"viewableChange: [],\n" +
		"sizeChange: []\n" +
		"  },\n" +
		"\n" +
		"viewable: false,\n" +
		"\n" +
		"  defaultPosition: undefined,\n" +
		"  vpaidObject: undefined,\n" +
		"\n" +
		"resizeProperties: {\n" +
		"width: undefined,\n" +
		"height: undefined,\n" +
		"offsetX: undefined,\n" +
		"offsetY: undefined,\n" +
		"customClosePosition: 'top-right',\n" +
		"allowOffscreen: true\n" +
		"},\n" +
		"\n" +
		"expandProperties: {\n" +
		"    width: undefined,\n" +
		"height: undefined,\n" +
		"useCustomClose: false,\n" +
		"isModal: true\n" +
		"},\n" +
		"\n" +
		"orientationProperties: {\n" +
		"    allowOrientationChange: true,\n" +
		"forceOrientation: 'none'\n" +
		"  },\n" +
		"\n" +
		"supports: {\n" +
		"    sms: false,\n" +
		"    tel: false,\n" +
		"    calendar: false,\n" +
		"    storePicture: false,\n" +
		"    inlineVideo: false,\n" +
		"    vpaid: false\n" +
		"  },\n" +
		"\n" +
		"  getState: function() { return mraidBridge.getState(); }, \n" +
		"\n" +
		"  getVersion: function() { return mraidBridge.getVersion(); },\n" +
		"\n" +
		"  addEventListener: function(event, listener) { \n" +
		"    for(var eventListener in this.eventsListeners[event]) {\n" +
		"      if (this.eventsListeners[event][eventListener] === listener) return;\n" +
		"    }\n" +
		"    this.eventsListeners[event].push(listener);\n" +
		"console.log('adding ' + event + ' listener');\n" +
		"  },\n" +
		"\n" +
		"  removeEventListener: function(event, listener) {\n" +
		"if(listener == undefined)\n" +
		"this.eventsListeners[event] = [];\n" +
		"else {\n" +
		"      var eventListeners = this.eventsListeners[event]\n" +
		"      var i = eventListeners.indexOf(listener)\n" +
		"      if (i !== -1) {\n" +
		"        eventListeners.splice(i,1);\n" +
		"      }\n" +
		"}\n" +
		"  },\n" +
		"\n" +
		"  fireEvent: function(event) {\n" +
		"    console.log('firing event: ' + event);\n" +
		"    var eventListeners = this.eventsListeners[event];\n" +
		"    var args = Array.prototype.slice.call(arguments);\n" +
		"    args.shift();\n" +
		"if(event == 'viewableChange')\n" +
		"this.viewable = args[0];\n" +
		"\n" + 
		"    if(eventListeners) {\n" +
		"      for (var i = 0; i < eventListeners.length; i++) {\n" +
		"        eventListeners[i].apply(null, args);\n" +
		"      }\n" +
		"    }\n" +
		"  }, \n" +
		"\n" +
		"  createCalendarEvent: function(calendarEvent) { mraidBridge.createCalendarEvent(JSON.stringify(calendarEvent)); },\n" +
		"\n" +
		"  getPlacementType: function() { return mraidBridge.getPlacementType(); },\n" +
		"\n" +
		"  storePicture: function(url) { mraidBridge.storePicture(url); },\n" +
		"\n" +
		"  supports: function(feature) { \n" +
		"    return this.supports[feature];\n" +
		"  },\n" +
		"\n" +
		"  setSupports: function(sms, tel, calendar, storePicture, inlineVideo, vpaid) {\n" +
		"    this.supports.sms = sms;\n" +
		"    this.supports.tel = tel;\n" +
		"    this.supports.calendar = calendar;\n" +
		"    this.supports.storePicture = storePicture;\n" +
		"    this.supports.inlineVideo = inlineVideo;\n" +
		"    this.supports.vpaid = vpaid;\n" +
		"  },\n" +
		"\n" +
		"  fireReady: function() {\n" +
		"    this.viewable = true;\n" +
		"    this.fireEvent('ready');\n" +
		"  },\n" +
		"\n" +
		"  isViewable: function() { return this.viewable; },\n" +
		"\n" +
		"  close: function() { mraidBridge.close(); },\n" +
		"\n" +
		"  getScreenSize: function() { return JSON.parse(mraidBridge.getScreenSize()); },\n" +
		"\n" +
		"  getMaxSize: function() { return JSON.parse(mraidBridge.getMaxSize()); },\n" +
		"\n" +
		"  getCurrentPosition: function() { \n" +
		"var position = JSON.parse(mraidBridge.getCurrentPosition());\n" +
		"    if(this.defaultPosition == undefined)\n" +
		"this.defaultPosition = position;\n" +
		"return position;\n" +
		"},\n" +
		"\n" +
		"  getDefaultPosition: function() { return this.defaultPosition; },\n" +
		"\n" +
		"getResizeProperties: function() { return this.resizeProperties; },\n" +
		"\n" + 
		"setResizeProperties: function(properties) {\n" +
		"    if(properties.width != undefined)this.resizeProperties.width = properties.width;\n" +
		"    if(properties.height != undefined)this.resizeProperties.height = properties.height;\n" +
		"    if(properties.offsetX != undefined)this.resizeProperties.offsetX = properties.offsetX;\n" +
		"    if(properties.offsetY != undefined)this.resizeProperties.offsetY = properties.offsetY;\n" +
		"    if(properties.customClosePosition != undefined){\n" +
		"if(properties.customClosePosition == 'top-left' ||\n" +
		"  properties.customClosePosition == 'center' ||\n" +
		"  properties.customClosePosition == 'bottom-left' ||\n" +
		"  properties.customClosePosition == 'bottom-right' ||\n" +
		"  properties.customClosePosition == 'top-center' ||\n" +
		"  properties.customClosePosition == 'bottom-center')\n" +
		"  this.resizeProperties.customClosePosition = properties.customClosePosition;\n" +
		"else\n" +
		"this.resizeProperties.customClosePosition = 'top-right';\n" +
		"}\n" +
		"    if(properties.allowOffscreen != undefined)this.resizeProperties.allowOffscreen = properties.allowOffscreen;\n" +
		"},\n" +
		"\n" +
		"resize: function() { mraidBridge.resize(JSON.stringify(this.resizeProperties)); },\n" +
		"\n" +
		"getExpandProperties: function() { return this.expandProperties; }, \n" +
		"\n" +
		"setExpandProperties: function(properties) {\n" + 
		"    if(properties.width != undefined)this.expandProperties.width = properties.width;\n" +
		"    if(properties.height != undefined)this.expandProperties.height = properties.height;\n" +
		"    if(properties.useCustomClose != undefined)this.expandProperties.useCustomClose = properties.useCustomClose;\n" +
		"  },\n" +
		"\n" +
		"expand: function(url) { \n" +
		"  mraidBridge.expand(JSON.stringify(this.expandProperties), url);\n" +
		"},\n" +
		"\n" +
		"open: function(url) { mraidBridge.open(url); },\n" +
		"\n" +
		"useCustomClose: function(b) { \n" +
		"this.expandProperties.useCustomClose = b;\n" +
		"  mraidBridge.useCustomClose(b);\n" +
		"},\n" +
		"\n" +
		"playVideo: function(url) { mraidBridge.playVideo(url); },\n" +
		"\n" +
		"getOrientationProperties: function() { return this.orientationProperties; },\n" +
		"\n" + 
		"setOrientationProperties: function(properties) {\n" + 
		"if(properties.allowOrientationChange != undefined) this.orientationProperties.allowOrientationChange = properties.allowOrientationChange;\n" +
		"if(properties.forceOrientation != undefined) this.orientationProperties.forceOrientation = properties.forceOrientation;\n" +
		"mraidBridge.setOrientationProperties(JSON.stringify(this.orientationProperties));\n" +
		"},\n" +
		"\n" +
		"fireVpaidEvent: function(event){\n" +
		"   return function(){\n" +
		"mraidBridge.onVpaidEvent(event, JSON.stringify(arguments));\n" +
		"};\n" +
		"},\n" +
		"\n" +
		"initVpaid: function(o) {\n" +
		"   this.vpaidObject = o;\n" +
		"o.subscribe(this.fireVpaidEvent('AdImpression'), 'AdImpression');\n" +
		"o.subscribe(this.fireVpaidEvent('AdStarted'), 'AdStarted');\n" +
		"o.subscribe(this.fireVpaidEvent('AdVideoStart'), 'AdVideoStart');\n" +
		"o.subscribe(this.fireVpaidEvent('AdVideoFirstQuartile'), 'AdVideoFirstQuartile');\n" +
		"o.subscribe(this.fireVpaidEvent('AdVideoMidpoint'), 'AdVideoMidpoint');\n" +
		"o.subscribe(this.fireVpaidEvent('AdVideoThirdQuartile'), 'AdVideoThirdQuartile');\n" +
		"o.subscribe(this.fireVpaidEvent('AdVideoComplete'), 'AdVideoComplete');\n" +
		"o.subscribe(this.fireVpaidEvent('AdClickThru'), 'AdClickThru');\n" +
		"o.subscribe(this.fireVpaidEvent('AdInteraction'), 'AdInteraction');\n" +
		"o.subscribe(this.fireVpaidEvent('AdDurationChanged'), 'AdDurationChanged');\n" +
		"o.subscribe(this.fireVpaidEvent('AdUserAcceptInvitation'), 'AdUserAcceptInvitation');\n" +
		"o.subscribe(this.fireVpaidEvent('AdUserMinimize'), 'AdUserMinimize');\n" +
		"o.subscribe(this.fireVpaidEvent('AdUserClose'), 'AdUserClose');\n" +
		"o.subscribe(this.fireVpaidEvent('AdPaused'), 'AdPaused');\n" +
		"o.subscribe(this.fireVpaidEvent('AdPlaying'), 'AdPlaying');\n" +
		"o.subscribe(this.fireVpaidEvent('AdLog'), 'AdLog');\n" +
		"o.subscribe(this.fireVpaidEvent('AdError'), 'AdError');\n" +
		"o.startAd();\n" +
		"}\n" +
		"};\n" +
		"</script>";
}
