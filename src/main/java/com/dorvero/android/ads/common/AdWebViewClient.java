/*
 * Routes a WebView's link loads for an HTML ad. Before markReady, every URL goes to the
 * HtmlAdContent's preload handler. After it, mraid URLs go to the bridge as commands, and other
 * URLs become ACTION_VIEW intents for SMS, the dialer or a browser, each launched only when some
 * app can handle it. setAdContent must supply an HtmlAdContent before any URL arrives in either
 * phase. Every page finish notifies the load listener and, once ready, the bridge.
 */
package com.dorvero.android.ads.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.html.content.HtmlAdContent;

/**
 * Client to receive callbacks on different events of WebView.
 */

public final class AdWebViewClient extends WebViewClient {
    
    /**
     * Starts true and only markReady sets it false; nothing sets it back.
     */
    private boolean preloading = true;
    private HtmlAdContent bridge;
    private AdContainer.WebViewLoadListener loadListener;
   
    public AdWebViewClient(boolean loaded,
            AdContainer.WebViewLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * The cast fails for any container that is not a HtmlAdContent.
     */
    public final void setAdContent(AdContainer bridg) {
        this.bridge = (HtmlAdContent) bridg;
    }

    /**
     * Leaves preloading for good and tells the bridge, if set, that the view is ready; page
     * finishes after this call notify it again.
     */
    public final void markReady(boolean value) {
        this.preloading = false;

        if (this.bridge != null) {
            // Notify the Javascript bridge for View Ready
            this.bridge.onViewReady();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view,
    		final String url){
        boolean handled = false;
        // Exceptions are logged, and the method returns whatever handled held at that point.
        try {
        	if( !preloading )
        	{
        		 Uri uri = Uri.parse(url);

                 // The full mraid URL is passed to the bridge, which parses the command.
                 if ("mraid".equals(uri.getScheme())) {
                     bridge.handleMraidCommand(url);
                     handled = true ;
                 } else {
                     // Every non-mraid URL counts as handled, so the WebView never loads it
                     // itself, even when no app accepts the intent and nothing opens.
                     handled = true ;
                     // View Intent based actions....
                     Intent i = new Intent(Intent.ACTION_VIEW);
                     if ("sms".equals(uri.getScheme())) {
                         // Text after ";body=" is passed as the message body
                         int pos = -1;
                         // Example: "sms:12345;body=Hi%20there" gives the data "sms:12345" and
                         // sms_body "Hi there", taken from the decoded text after ";body=".
                         if (uri.toString().contains(";")) {

                             i.setData(Uri.parse(uri.toString().substring(
                                     uri.toString().indexOf("sms:"),
                                     uri.toString().indexOf(";"))));
                             pos = Uri.decode(uri.toString()).indexOf(";body=");
                             if (pos != -1)
                                 i.putExtra("sms_body",
                                         Uri.decode(uri.toString()).substring(pos + 6));

                         } else {
                             i.setData(Uri.parse(uri.toString()));
                         }

                         // Each launch path keeps this order: tell the parent VmaxAdView
                         // willLeaveApp, deactivate refresh on the bridge, then start the
                         // activity.
                         if (AdLoader2.canSendSms(view.getContext())) {

                             i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                             if (view.getParent() instanceof VmaxAdView) {
                                 ((VmaxAdView) view.getParent()).willLeaveApp();
                             }
                             // Toggle the deactivate Refresh
                             if (bridge != null)
                                 bridge.deactivateRefresh();
                             view.getContext().startActivity(i);
                         }

                     } else if ("tel".equals(uri.getScheme())) {

                         // The tel URI is used as is, so the dialer opens with its number filled
                         // in.
                         if (AdLoader2.canDial(view.getContext())) {
                             i.setData(uri);
                             i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                             if (view.getParent() instanceof VmaxAdView) {
                                 ((VmaxAdView) view.getParent()).willLeaveApp();
                             }
                             // Toggle the deactivate Refresh
                             if (bridge != null)
                                 bridge.deactivateRefresh();
                             view.getContext().startActivity(i);

                         }
                     } else if (AdLoader2.canOpenBrowser(view.getContext())) {
                        
	                        // Any other scheme, http or https included, ends here. It is the only
	                        // path that reports a click-through to the bridge, which happens
	                        // before the launch.
	                        if(bridge != null)
	                        	bridge.onClickThrough(uri.toString());
	                        i.setData(uri);
	                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                        
	                        if (view.getParent() instanceof VmaxAdView) {
	                        	Log.i("vmax", " acme web view client handleUriUsingViewIntent willLeaveApp");
	                            ((VmaxAdView) view.getParent()).willLeaveApp();
	                        }	                        
	                        // Toggle the deactivate Refresh
	                        if (bridge != null)
	                        	bridge.deactivateRefresh();
	                        view.getContext().startActivity(i);
                         
                     }
                 }
        	}
        	else
        	{
        		 // While preloading, every URL, mraid included, goes to the preload handler.
        		 bridge.handlePreloadUrl(url);
        		handled = true ;
        	}
        }catch(Exception e){
        	Log.e("vmax", "Ad link not handled: " + url, e);
        }
        return handled ; 
    }
    

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // Any exception here, including one from a null bridge or listener, is swallowed.
        try {
            super.onPageFinished(view, url);
            Log.i("vmax", "onPageFinished");
            // The load listener is notified on every page finish, including those during
            // preloading.
            this.loadListener.onWVLoaded();

            if (!preloading) {
                this.bridge.onViewReady();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public final void onPageStarted(final WebView view, final String url,
            final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.i("vmax", "onPageStarted");
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        Log.i("vmax", "onReceivedError");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
