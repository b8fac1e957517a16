/*
 * Adapts the Google Mobile Ads native formats to a mediation custom-ad contract. loadAd turns
 * optional targeting values into an AdRequest, then either requests a NativeExpressAdView or,
 * through an AdLoader, an app install or content native ad, depending on the server's ad type.
 * Load results go to the native listener taken from otherParams, as a one-element array holding a
 * JSONObject of assets and views. Opens, closes and clicks go to the adListener passed to loadAd.
 * handleImpression must run after a load, because it reads the context, ad type and ad objects
 * that loadAd and its callbacks store, and then places or binds views according to the holder
 * view's tag.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dorvero.android.ads.util.Utility;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries state from loadAd and its asynchronous callbacks into handleImpression. The
 * fields below are written by the load and read at impression time, and none are reset between
 * loads.
 */
public class GooglePlayServicesNative extends VmaxCustomAd {

    /**
     * serverParameters must carry the ad unit id under this key. Without it loadAd starts no
     * request and reports "AdUnit Id is missing!!", but only if a native listener is set.
     */
    private String adUnitIdKey = "adunitid";

    /**
     * The latest ad of each native format from the loader callbacks. Both can be non-null after
     * several loads, so handleImpression picks between them by adType rather than by which one is
     * non-null.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    /**
     * Stored by loadAd. handleImpression uses it to build ad views and to resolve layout and id
     * names, so calling handleImpression before any load fails inside its catch.
     */
    private Context context;

    /**
     * Selects the express path when it matches the server's "adtype" value, ignoring case. It is
     * also the value used when "adtype" is absent.
     */
    private String expressAdTypeName = "Express";
    /**
     * Express ad size used until otherParams supplies "adwidth" or "adheight". AdSize takes dp,
     * and FULL_WIDTH is the library's constant for spanning the container's width.
     */
    private int defaultAdWidth = AdSize.FULL_WIDTH;
    private int defaultAdHeight = 300;
    /**
     * otherParams key for the VmaxCustomNativeAdListener that receives load results and failures.
     */
    private String listenerKey = "nativeListener";
    /**
     * serverParameters key whose value picks express or native advanced loading.
     */
    private String adTypeKey = "adtype";

    /**
     * Created anew on each express load. handleImpression moves it into the holder, and
     * onInvalidate and onDestroy destroy it.
     */
    private NativeExpressAdView expressAdView;
    /**
     * Receives onAdLoaded and onAdFailed. Every call checks for null, so with no listener a load
     * still runs but its outcome is not delivered.
     */
    private VmaxCustomNativeAdListener listener;
    /**
     * Gates most log calls. A few logs in loadAd and in the image loops run regardless.
     */
    private boolean loggingEnabled = true;
    /**
     * Set by the loader callbacks to "AppInstallAd" or "ContentAd". It stays "" until a native
     * advanced ad arrives, and until then handleImpression renders nothing on the non-express
     * path.
     */
    private String adType = "";
    /**
     * Request path of the last load that had an ad unit id. handleImpression treats "" or any
     * non-express value as native advanced.
     */
    private String currentAdType = "";

    private String adUnitId;

    /**
     * Persists across loads: a width given through "adwidth" stays in effect for later loads that
     * omit it.
     */
    private int adWidth = defaultAdWidth;

    /**
     * Persists across loads in the same way as adWidth, and is set from "adheight".
     */
    private int adHeight = defaultAdHeight;

    /**
     * Returns as soon as the request is started. The outcome arrives later through the listener
     * callbacks registered here. Any exception thrown while reading parameters or building the
     * request, such as a failed cast, is caught at the end and reported as "Ad Failed to Load!".
     */
    @Override
    public void loadAd(final Context context, final VmaxCustomAdListener adListener, Map<String, Object> otherParams, Map<String, Object> serverParameters) {
        try {
            if(loggingEnabled) Log.d("vmax","Google AdMob Load Ad");
            this.context = context;

            final AdRequest.Builder builder = new AdRequest.Builder();
            if(otherParams != null){
                // The listener is read before the other keys, so a failed cast further down this
                // block can still be reported to it. If otherParams is null or lacks the key, a
                // listener from an earlier call stays in place.
                if(otherParams.containsKey(listenerKey)) listener = (VmaxCustomNativeAdListener) otherParams.get(listenerKey);
                // The value must be a Date. Any other type throws ClassCastException here, and the
                // load fails without a request.
                if(otherParams.containsKey("birthday")) {
                    if(loggingEnabled) Log.i("vmax","setBirthday : " + (Date)otherParams.get("birthday"));
                    builder.setBirthday((Date) otherParams.get("birthday"));
                }
                if(otherParams.containsKey("gender")) {
                    if(loggingEnabled) Log.i("vmax","Gender : " + otherParams.get("gender").toString());
                    // Compared ignoring case: "MALE" gives GENDER_MALE, "Female" gives
                    // GENDER_FEMALE, and anything else, such as "m", gives GENDER_UNKNOWN. A null
                    // value throws at toString and fails the load.
                    if (otherParams.get("gender").toString().equalsIgnoreCase("male"))
                        builder.setGender(AdRequest.GENDER_MALE);
                    else if (otherParams.get("gender").toString().equalsIgnoreCase("female"))
                        builder.setGender(AdRequest.GENDER_FEMALE);
                    else
                        builder.setGender(AdRequest.GENDER_UNKNOWN);
                }
                // The value must be a Location, and it is passed to the request unchanged.
                if(otherParams.containsKey("location")) {
                    if(loggingEnabled) Log.i("vmax","location : " + (Location)otherParams.get("location"));
                    builder.setLocation((Location) otherParams.get("location"));
                }
                if(otherParams.containsKey("test")) {
                    // Must be a String array. A null array adds no devices, and each entry is
                    // added in order.
                    String[] testDevices = (String[]) otherParams.get("test");
                    if (testDevices != null) {
                        for (int i = 0; i < testDevices.length; i++) {
                            if(loggingEnabled) Log.i("vmax","test devices: " + testDevices[i]);
                            builder.addTestDevice(testDevices[i]);
                        }
                    }
                }
                // A single keyword String; only one keyword can be passed through this key.
                if(otherParams.containsKey("keyword")) {
                    if(loggingEnabled) Log.i("vmax","keyword : " + (String)otherParams.get("keyword"));
                    builder.addKeyword((String) otherParams.get("keyword"));
                }
                if(otherParams.containsKey("adwidth")) {
                    // The value must be a boxed Integer. A Long or String throws
                    // ClassCastException, which ends the load with "Ad Failed to Load!".
                    adWidth = (Integer) otherParams.get("adwidth");
                    if(loggingEnabled) Log.i("vmax","Admob adwidth : " + adWidth);
                }

                if(otherParams.containsKey("adheight")) {
                    adHeight = (Integer) otherParams.get("adheight");
                    if(loggingEnabled) Log.i("vmax","Admob adheight : " + adHeight);
                }
            }


            // A null serverParameters throws NullPointerException here, which the outer catch
            // reports as a load failure.
            if(serverParameters.containsKey(adUnitIdKey)){
                adUnitId = serverParameters.get(adUnitIdKey).toString();
                // For example, a missing "adtype" gives "Express", and "native" gives the AdLoader
                // path. currentAdType is only written when an ad unit id exists.
                currentAdType = serverParameters.containsKey(adTypeKey) ? serverParameters.get(adTypeKey).toString() : expressAdTypeName;

                // These two logs ignore loggingEnabled.
                Log.d("vmax", "AdMob adUnitId: " + adUnitId);
                Log.d("vmax", "AdMob adType: " + currentAdType);
                // The comparison ignores case, so "express" and "EXPRESS" also take the express
                // path.
                if(currentAdType.equalsIgnoreCase(expressAdTypeName)) {
                    expressAdView = new NativeExpressAdView(context);

                    // With no size overrides this is FULL_WIDTH by 300 dp. With "adwidth" 320 and
                    // "adheight" 250, it is 320 by 250.
                    expressAdView.setAdSize(new AdSize(adWidth, adHeight));
                    expressAdView.setAdUnitId(adUnitId);

                    // Maps express view events onto adListener: closed becomes collapsed, opened
                    // becomes expand, and leaving the app becomes a click followed by
                    // leave-application.
                    expressAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (adListener != null) adListener.onAdCollapsed();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            if (loggingEnabled) Log.d("vmax", "Admob onAdFailedToLoad: " + i);
                            // The library's error code is only logged. The listener always gets
                            // the same fixed message.
                            if (listener != null) listener.onAdFailed("Ad Failed to Load!");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            if (adListener != null) adListener.onAdClicked();
                            // A click is reported only when the user leaves the app, immediately
                            // before onLeaveApplication.
                            if (adListener != null) adListener.onLeaveApplication();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (loggingEnabled) Log.d("vmax", "AdMob NativeExpressAdView onAdLoaded");
                            // The response carries a type tag and the view object itself under
                            // "mediaView". The view is stored as a plain value, not serialized, so
                            // the receiver reads the live view from the object.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type", "EXPRESS_AD");
                                object.put("mediaView", expressAdView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Listeners always get a one-element array whose single entry is the
                            // JSONObject.
                            Object[] response = {object};
                            if (listener != null) listener.onAdLoaded(response);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (adListener != null) adListener.onAdExpand();
                        }
                    });
                    if (loggingEnabled) Log.d("vmax", "Google AdMob Load NativeExpressAdView");

                    // The builder holds all targeting collected from otherParams. An empty
                    // otherParams produces a plain request.
                    expressAdView.loadAd(builder.build());
                } else {
                    if(loggingEnabled) Log.d("vmax","Google AdMob Load Native Advanced");
                    // Both formats are registered on one loader, and the server decides which
                    // callback fires. The two callbacks fill the same response keys where the
                    // formats overlap.
                    AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
                    AdLoader adLoader = adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // adType and the stored ad are set before the response is sent, so
                            // handleImpression called from within onAdLoaded already sees this ad.
                            adType = "AppInstallAd";
                            appInstallAd = ad;

                            if(loggingEnabled) Log.d("vmax","App Install Ad Loaded!");
                            // Android's JSONObject.put drops the key when the value is null, so a
                            // missing headline, body or call to action leaves "title", "desc" or
                            // "ctaText" absent rather than null.
                            JSONObject object = new JSONObject();
                            try {
                                List<NativeAd.Image> images = ad.getImages();
                                object.put("type","APP_INSTALL_AD");
                                object.put("title", ad.getHeadline());
                                object.put("desc", ad.getBody());
                                object.put("ctaText", ad.getCallToAction());
                                // The icon URI is stored as a string only when both the icon and
                                // its URI exist.
                                if(ad.getIcon() != null && ad.getIcon().getUri()!= null)object.put("imageIcon", ad.getIcon().getUri().toString());
                                if(images != null){
                                    // Only the first two images are used: index 0 becomes
                                    // "imageMain" and index 1 becomes "imageMedium". Later images
                                    // are only logged, and entries whose URI is null are skipped.
                                    for(int i=0; i<images.size(); i++){
                                        Log.i("vmax", "App Install Ad Admob images "+i + " :"+ ((NativeAd.Image)images.get(i)).getUri());
                                        if(i == 0 && ((NativeAd.Image)images.get(i)).getUri() != null) object.put("imageMain", ((NativeAd.Image)images.get(i)).getUri().toString());
                                        if(i == 1 && ((NativeAd.Image)images.get(i)).getUri() != null) object.put("imageMedium", ((NativeAd.Image)images.get(i)).getUri().toString());
                                    }
                                }
                                // Rating is stored as text. For example, a star rating of 4.5
                                // becomes "4.5". With no rating, the key is absent.
                                object.put("price", ad.getPrice());
                                if(ad.getStarRating() != null) object.put("rating", Double.toString(ad.getStarRating().doubleValue()));
                                // The response also carries an ad view already bound to this ad
                                // under "adChoiceView".
                                NativeAppInstallAdView adChoiceView = new NativeAppInstallAdView(context);
                                adChoiceView.setNativeAd(appInstallAd);
                                object.put("adChoiceView",adChoiceView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Object[] response = {object};
                            if(listener != null) listener.onAdLoaded(response);
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            // Content ads fill "imageIcon" from the logo instead of an icon, and
                            // carry no price or rating keys.
                            adType = "ContentAd";
                            contentAd = ad;
                            if(loggingEnabled) Log.d("vmax","Content Ad Loaded!");
                            JSONObject object = new JSONObject();
                            try {
                                object.put("type","CONTENT_AD");
                                List<NativeAd.Image> images = ad.getImages();

                                object.put("title", ad.getHeadline());
                                object.put("desc", ad.getBody());
                                object.put("ctaText", ad.getCallToAction());
                                if(ad.getLogo() != null && ad.getLogo().getUri() != null) object.put("imageIcon", ad.getLogo().getUri().toString());
                                if(images != null){
                                    for(int i=0; i<images.size(); i++){
                                        Log.i("vmax", "Content Ad Admob images "+i + " :"+ ((NativeAd.Image)images.get(i)).getUri());
                                        if(i == 0 && ((NativeAd.Image)images.get(i)).getUri() != null) object.put("imageMain", ((NativeAd.Image)images.get(i)).getUri().toString());
                                        if(i == 1 && ((NativeAd.Image)images.get(i)).getUri() != null)object.put("imageMedium", ((NativeAd.Image)images.get(i)).getUri().toString());
                                    }
                                }

                                // As with app install ads, a content ad view bound to this ad is
                                // included under "adChoiceView".
                                NativeContentAdView adChoiceView = new NativeContentAdView(context);
                                adChoiceView.setNativeAd(contentAd);
                                object.put("adChoiceView",adChoiceView);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Object[] response = {object};
                            if(listener != null) listener.onAdLoaded(response);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if(adListener!=null) adListener.onAdCollapsed();
                        }
                        @Override
                        public void onAdFailedToLoad(int i) {
                            if(loggingEnabled) Log.d("vmax","Admob onAdFailedToLoad: "+i);
                            if(listener != null) listener.onAdFailed("Ad Failed to Load!");
                        }
                        @Override
                        public void onAdOpened() {
                            if(adListener!=null) adListener.onAdExpand();
                        }
                        @Override
                        public void onAdLeftApplication() {
                            if(adListener!=null) adListener.onAdClicked();
                            if(adListener!=null) adListener.onLeaveApplication();
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
                    // This log ignores loggingEnabled.
                    Log.d("vmax"," adLoader.loadAd: ");
                    // As on the express path, this request carries the birthday, gender,
                    // location, test device and keyword settings collected above.
                    adLoader.loadAd(builder.build());
                }
            } else if(listener != null) {
                // No request is made in this case. Without a listener, the missing id goes
                // unreported.
                listener.onAdFailed("AdUnit Id is missing!!");
            }

        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request land here. The load
            // callbacks run later, outside this try.
            if(listener != null) listener.onAdFailed("Ad Failed to Load!");
            e.printStackTrace();
        }
    }

    /**
     * Has no body. Views reach the screen through handleImpression, or through the views carried
     * in the load response.
     */
    @Override
    public void showAd() {

    }

    @Override
    public void onInvalidate() {
        // Once invalidated, load results and failures are no longer delivered, because every call
        // to the listener checks for null, and an express ad view is released.
        listener = null;
        if (expressAdView != null) expressAdView.destroy();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Releases the express view but, unlike onInvalidate, keeps the listener.
     */
    public void onDestroy() {
        if (expressAdView != null) expressAdView.destroy();
    }

    /**
     * Renders or registers the loaded ad. For an express load it moves the express view into
     * adHolderView. For native advanced, it branches on the stored adType and then on
     * adHolderView's tag. specialView and assetViewsList are used only when the tag is "Tile" or
     * matches no known layout. Any exception is caught and only logged, and no listener is told.
     */
    public void handleImpression(ViewGroup adHolderView, View specialView, List<View> assetViewsList) {
        try{
            if(loggingEnabled) Log.i("vmax","handleImpressions Admob: ");
            // A null expressAdView after an express load throws here and ends in the catch below.
            if(currentAdType!=null && currentAdType.equalsIgnoreCase(expressAdTypeName)){
                // A view can be added to only one parent; adding it while it still has a parent
                // throws IllegalStateException, hence the detach below.
                View child = this.expressAdView;
                if (child.getParent() != null) {
                    // Detach from any previous parent before adding it to the holder
                    ((ViewGroup)child.getParent()).removeView(child);
                }
                // The holder is emptied first, so the express view ends up as its only child.
                adHolderView.removeAllViews();
                adHolderView.addView(this.expressAdView);
            }else {
                if (appInstallAd != null && adType.equals("AppInstallAd")) {
                    // Tag dispatch, compared exactly and case-sensitively. "Tile" binds
                    // specialView, which must be a NativeAppInstallAdView. "ContentStream" and
                    // "Infeed" inflate a layout into the holder. "Icon" adds a small ad view. Any
                    // other tag, a missing tag or a null holder falls through to asset
                    // registration.
                    if (loggingEnabled)    Log.i("vmax", "handleImpressions Admob for AppInstallAd : ");
                    // Handle app install based ad
                    if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Tile")) {
                        ((NativeAppInstallAdView)specialView).setNativeAd(appInstallAd);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("ContentStream")) {
                        // Existing children are removed, so the inflated ad view replaces them.
                        adHolderView.removeAllViews();

                        // inflate with a non-null root attaches the layout to that root and
                        // returns the root, which is why the result can be cast to the ad view
                        // passed in.
                        LayoutInflater inflater = (LayoutInflater) adHolderView.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Layouts and ids are looked up by name at run time using the loadAd
                        // context's package. A layout holds only the asset views, inflated into an
                        // ad view of the ad's own format. A missing name yields id 0, and the
                        // resulting inflate failure is caught by the outer handler.
                        NativeAppInstallAdView nativeContentAdView = (NativeAppInstallAdView) inflater.inflate(context.getResources().getIdentifier("vmax_admobnativeinstall", "layout", context.getPackageName()),
                                new NativeAppInstallAdView(context));
                        ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName())))
                                .setText(appInstallAd.getHeadline());
                        ((ImageView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName())))
                                .setImageDrawable(appInstallAd.getIcon().getDrawable());

                        // Picks one image: the first if it is non-null, otherwise the second. For
                        // example, a list [img0, img1] shows img0.
                        List<NativeAd.Image> images = appInstallAd.getImages();
                        ImageView imageView = (ImageView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_iv_largeimg_cs", "id", context.getPackageName()));
                        if (images != null && images.size() > 0) {
                            if (images.get(0) != null) {
                                imageView.setImageDrawable(images.get(0).getDrawable());
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                imageView.setImageDrawable(images.get(1).getDrawable());
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The body text is shown only when the ad has no images, taking the
                            // image's place in this layout.
                            TextView textView = ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName())));
                            textView.setText(appInstallAd.getBody());
                            textView.setVisibility(View.VISIBLE);
                        }

                        // Registering the button as the call-to-action view lets the ad view
                        // handle taps on it.
                        Button callToActionButton = (Button) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
                        callToActionButton.setText(appInstallAd.getCallToAction());
                        nativeContentAdView.setCallToActionView(callToActionButton);
                        // The ad is bound after all asset views are registered and filled, and
                        // only then is the view added to the holder.
                        nativeContentAdView.setNativeAd(appInstallAd);
                        adHolderView.addView(nativeContentAdView);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Infeed")) {
                        // Handle Infeed ad
                        adHolderView.removeAllViews();
                        // The Infeed case uses the "vmax_admobcontentad" layout, the same name the
                        // content ad Infeed case uses.
                        LayoutInflater inflater = (LayoutInflater) adHolderView.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        NativeAppInstallAdView nativeContentAdView = (NativeAppInstallAdView) inflater.inflate(context.getResources().getIdentifier("vmax_admobcontentad", "layout", context.getPackageName()),
                                new NativeAppInstallAdView(context));
                        ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName())))
                                .setText(appInstallAd.getHeadline());

                        ((ImageView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName())))
                                .setImageDrawable(appInstallAd.getIcon().getDrawable());
                        ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName()))).setText(appInstallAd.getBody());

                        // Holds the call-to-action text. It is registered with the ad view below,
                        // after the rating is set.
                        Button callToActionButton = ((Button) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName())));
                        callToActionButton.setText(appInstallAd.getCallToAction());

                        // The rating bar is shown only for a present, non-zero rating. For
                        // example, 4.0 displays as 4.0 stars, while 0 or null leaves the bar as
                        // the layout defines it.
                        if (appInstallAd.getStarRating() != null && appInstallAd.getStarRating() != 0) {
                            RatingBar ratingBar = (RatingBar) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_rating_bar", "id", context.getPackageName()));
                            ratingBar.setRating(appInstallAd.getStarRating().floatValue());
                            ratingBar.setVisibility(View.VISIBLE);
                        }

                        // Registration and binding happen last, after every asset view is filled.
                        nativeContentAdView.setCallToActionView(callToActionButton);
                        nativeContentAdView.setNativeAd(appInstallAd);
                        adHolderView.addView(nativeContentAdView);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Icon")) {
                        // Handle Icon Ad
                        Log.i("vmax", "Icon Ad for Admob App install");
                        // The Icon case inflates nothing. The ad view is created empty, and the
                        // call-to-action button and the container come from views already inside
                        // the holder.
                        final NativeAppInstallAdView iconAdView = new NativeAppInstallAdView(context);
                        // adHolderView must contain views with the ids "vmax_cta" and
                        // "vmax_adChoiceLayout". If it does not, the lookup returns null and the
                        // next call throws into the catch.
                        final Button callToActionButton = (Button) adHolderView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
                        callToActionButton.setText(appInstallAd.getCallToAction());
                        iconAdView.setCallToActionView(callToActionButton);
                        final LinearLayout adChoiceLayout = (LinearLayout) adHolderView.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context.getPackageName()));
                        // Size of the ad view inside the container, 15 dp each way, converted to
                        // pixels by Utility.convertDpToPixel.
                        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(15), Utility.convertDpToPixel(15));
                        // The ad is bound before the view is attached. Attaching is deferred to
                        // the container's message queue, so it runs after the current work on the
                        // UI thread.
                        iconAdView.setNativeAd(appInstallAd);
                        adChoiceLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("vmax", "add admob adchoice app isntall");

                                if (iconAdView.getParent() != null) {
                                    // Detach from any previous parent before adding it to the layout
                                    ((ViewGroup) iconAdView.getParent()).removeView(iconAdView);
                                }

                                // The layout params give the ad view its 15 dp square size within
                                // the container.
                                adChoiceLayout.addView(iconAdView, layoutParams);
                            }
                        });
                    } else {
                        // This ad view is never added to a layout. It only registers the caller's
                        // existing views as assets and binds the ad to them.
                        final NativeAppInstallAdView appInstallView = new NativeAppInstallAdView(context);
                        if (assetViewsList != null) {
                            // Each TextView is matched by text equality against headline, body,
                            // price, store, then call to action, and the first match wins. A
                            // TextView matching none is ignored.
                            for (int i = 0; i < assetViewsList.size(); i++) {
                                View view = assetViewsList.get(i);
                                if (view instanceof TextView) {
                                    if (((TextView) view).getText().equals((appInstallAd.getHeadline()))) {
                                        appInstallView.setHeadlineView(view);
                                    } else if (((TextView) view).getText().equals(appInstallAd.getBody())) {
                                        appInstallView.setBodyView(view);
                                    } else if (((TextView) view).getText().equals(appInstallAd.getPrice())) {
                                        appInstallView.setPriceView(view);
                                    } else if (((TextView) view).getText().equals(appInstallAd.getStore())) {
                                        appInstallView.setStoreView(view);
                                    } else if (((TextView) view).getText().equals(appInstallAd.getCallToAction())) {
                                        appInstallView.setCallToActionView(view);
                                    }
                                } else if (view instanceof ImageView) {
                                    // Every ImageView becomes the image view, so with several
                                    // ImageViews the last one in the list is kept.
                                    appInstallView.setImageView(view);
                                } else{
                                    // Any view that is neither a TextView nor an ImageView, such
                                    // as a plain layout, becomes the call-to-action view.
                                    appInstallView.setCallToActionView(view);
                                }
                            }
                        } else if (specialView != null) {
                            // specialView is consulted only when assetViewsList is null. Its text
                            // is matched against headline, body, store, then call to action.
                            if (specialView instanceof TextView) {
                                if(((TextView) specialView).getText()!=null) {
                                    if (((TextView) specialView).getText().equals((appInstallAd.getHeadline()))) {
                                        appInstallView.setHeadlineView(specialView);
                                    } else if (((TextView) specialView).getText().equals(appInstallAd.getBody())) {
                                        appInstallView.setBodyView(specialView);
                                    } else if (((TextView) specialView).getText().equals(appInstallAd.getStore())) {
                                        appInstallView.setStoreView(specialView);
                                    } else if (((TextView) specialView).getText().equals(appInstallAd.getCallToAction())) {
                                        appInstallView.setCallToActionView(specialView);
                                    }
                                }
                            } else if (specialView instanceof ImageView) {
                                appInstallView.setImageView(specialView);
                            } else {
                                appInstallView.setCallToActionView(specialView);
                            }

                        }
                        // Binding happens whether or not any view matched. With no views given,
                        // the ad is bound to an ad view with no assets registered.
                        appInstallView.setNativeAd(appInstallAd);
                    }

                } else if (contentAd != null && adType.equals("ContentAd")) {
                    // Same tag dispatch as for app install ads. Here "Tile" requires specialView
                    // to be a NativeContentAdView.
                    if (loggingEnabled)  Log.i("vmax", "handleImpressions Admob for ContentAd : ");
                    // Handle content based ad
                    if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Tile")) {
                        ((NativeContentAdView) specialView).setNativeAd(contentAd);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Infeed")) {
                        // The holder's previous children are removed before the content ad layout
                        // is inflated into it.
                        adHolderView.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) adHolderView.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // inflate returns the supplied NativeContentAdView root, with the layout
                        // attached to it.
                        NativeContentAdView nativeContentAdView = (NativeContentAdView) inflater.inflate(context.getResources().getIdentifier("vmax_admobcontentad", "layout", context.getPackageName()),
                                new NativeContentAdView(context));
                        ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_title", "id", context.getPackageName()))).setText(contentAd.getHeadline());

                        // The icon slot shows the logo when one exists. Otherwise it shows the
                        // first image, or the second if the first is null, and with no images it
                        // stays as inflated.
                        ImageView imageView = (ImageView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_iv_icon", "id", context.getPackageName()));
                        if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null) {
                            imageView.setImageDrawable(contentAd.getLogo().getDrawable());
                        } else {
                            List<NativeAd.Image> images = contentAd.getImages();

                            if (images != null && images.size() > 0) {
                                if (images.get(0) != null) {
                                    imageView.setImageDrawable(images.get(0).getDrawable());
                                } else {
                                    imageView.setImageDrawable(images.get(1).getDrawable());
                                }
                            }
                        }
                        // The icon view is made visible even when neither the logo nor any image
                        // set a drawable.
                        imageView.setVisibility(View.VISIBLE);
                        TextView textView = ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_desc", "id", context.getPackageName())));
                        textView.setText(contentAd.getBody());
                        Button callToActionButton = (Button) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
                        callToActionButton.setText(contentAd.getCallToAction());
                        nativeContentAdView.setCallToActionView(callToActionButton);
                        nativeContentAdView.setNativeAd(contentAd);
                        adHolderView.addView(nativeContentAdView);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("ContentStream")) {
                        // ContentStream for content ads inflates "vmax_admobnativeinstall", the
                        // same name used for app install ContentStream, into a
                        // NativeContentAdView.
                        adHolderView.removeAllViews();

                        LayoutInflater inflater = (LayoutInflater) adHolderView.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        NativeContentAdView nativeContentAdView = (NativeContentAdView) inflater.inflate(context.getResources().getIdentifier("vmax_admobnativeinstall", "layout", context.getPackageName()),
                                new NativeContentAdView(context));
                        ((TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_title_cs", "id", context.getPackageName())))
                                .setText(contentAd.getHeadline());

                        // Same image choice as the Infeed case: the logo first, then the first
                        // non-null of the first two images.
                        ImageView imageView = (ImageView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_iv_icon_cs", "id", context.getPackageName()));
                        if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null) {
                            imageView.setImageDrawable(contentAd.getLogo().getDrawable());
                        } else {
                            List<NativeAd.Image> images = contentAd.getImages();

                            if (images != null && images.size() > 0) {
                                if (images.get(0) != null) {
                                    imageView.setImageDrawable(images.get(0).getDrawable());
                                } else {
                                    imageView.setImageDrawable(images.get(1).getDrawable());
                                }
                            }
                        }
                        imageView.setVisibility(View.VISIBLE);
                        // Unlike the app install ContentStream case, the body text is always shown
                        // here alongside the image.
                        TextView textView = (TextView) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_tv_desc_cs", "id", context.getPackageName()));
                        textView.setText(contentAd.getBody());
                        textView.setVisibility(View.VISIBLE);

                        Button callToActionButton = (Button) nativeContentAdView.findViewById(context.getResources().getIdentifier("vmax_cta_cs", "id", context.getPackageName()));
                        callToActionButton.setText(contentAd.getCallToAction());
                        // The call-to-action view is registered before the ad is bound and the
                        // view is added to the holder.
                        nativeContentAdView.setCallToActionView(callToActionButton);
                        nativeContentAdView.setNativeAd(contentAd);
                        adHolderView.addView(nativeContentAdView);
                    } else if (adHolderView != null && adHolderView.getTag() != null && adHolderView.getTag().toString().equals("Icon")) {
                        // Handle Icon Ad
                        Log.i("vmax", "Icon Ad for Admob");
                        // As in the app install Icon case, an empty ad view with a 15 dp square
                        // size is attached to "vmax_adChoiceLayout" after the current UI work
                        // completes.
                        final NativeContentAdView iconAdView = new NativeContentAdView(context);
                        final Button callToActionButton = (Button) adHolderView.findViewById(context.getResources().getIdentifier("vmax_cta", "id", context.getPackageName()));
                        callToActionButton.setText(contentAd.getCallToAction());
                        iconAdView.setCallToActionView(callToActionButton);
                        final LinearLayout adChoiceLayout = (LinearLayout) adHolderView.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context.getPackageName()));
                        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(15), Utility.convertDpToPixel(15));
                        // The ad is bound here, before the deferred add places the view in the
                        // container.
                        iconAdView.setNativeAd(contentAd);
                        adChoiceLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (iconAdView.getParent() != null) {
                                    // Detach from any previous parent before adding it to the layout
                                    ((ViewGroup) iconAdView.getParent()).removeView(iconAdView);
                                }
                                Log.i("vmax", "add admob adchoice content");
                                adChoiceLayout.addView(iconAdView, layoutParams);
                            }
                        });
                    } else {
                        // Not attached to any layout. It registers the caller's views as content
                        // ad assets.
                        final NativeContentAdView contentAdView = new NativeContentAdView(context);
                        if (assetViewsList != null) {
                            for (int i = 0; i < assetViewsList.size(); i++) {
                                View view = assetViewsList.get(i);
                                if (view instanceof TextView) {
                                    // TextViews with null text are skipped instead of being
                                    // compared.
                                    if (((TextView) view).getText() == null) {
                                        continue;
                                    }
                                    // Match order is headline, body, advertiser, then call to
                                    // action. A content ad has no price or store to match.
                                    if (((TextView) view).getText().equals((contentAd.getHeadline()))) {
                                        contentAdView.setHeadlineView(view);
                                    } else if (((TextView) view).getText().equals(contentAd.getBody())) {
                                        contentAdView.setBodyView(view);
                                    } else if (((TextView) view).getText().equals(contentAd.getAdvertiser())) {
                                        contentAdView.setAdvertiserView(view);
                                    } else if (((TextView) view).getText().equals(contentAd.getCallToAction())) {
                                        contentAdView.setCallToActionView(view);
                                    }
                                } else if (view instanceof ImageView) {
                                    // As for app install ads, the last ImageView in the list is
                                    // kept as the image view.
                                    contentAdView.setImageView(view);
                                } else {
                                    contentAdView.setCallToActionView(view);
                                }
                            }
                        } else if (specialView != null) {
                            // Used only when assetViewsList is null, with the same match order as
                            // the list.
                            if (specialView instanceof TextView) {
                                if (((TextView) specialView).getText() != null) {
                                    if (((TextView) specialView).getText().equals((contentAd.getHeadline()))) {
                                        contentAdView.setHeadlineView(specialView);
                                    } else if (((TextView) specialView).getText().equals(contentAd.getBody())) {
                                        contentAdView.setBodyView(specialView);
                                    } else if (((TextView) specialView).getText().equals(contentAd.getAdvertiser())) {
                                        contentAdView.setAdvertiserView(specialView);
                                    } else if (((TextView) specialView).getText().equals(contentAd.getCallToAction())) {
                                        contentAdView.setCallToActionView(specialView);
                                    }
                                }
                            } else if (specialView instanceof ImageView) {
                                contentAdView.setImageView(specialView);
                            } else {
                                contentAdView.setCallToActionView(specialView);
                            }

                        }
                        // Bound even when no asset view matched.
                        contentAdView.setNativeAd(contentAd);
                    }
                }
            }

        }catch (Exception e){
            // Failures from any branch, such as a missing id, a wrong view type for "Tile", or
            // handleImpression running before loadAd, end here without reaching any listener.
            e.printStackTrace();
            Log.i("vmax","handleImpressions Admob Exception : "+e.getMessage());
        }
    }

}
