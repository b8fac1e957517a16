/*
 * Writes the X-VSERV-UNIVERSAL response header value through StorageHelper, or "blank_header" when
 * that value is missing or empty.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.text.TextUtils;

import com.dorvero.android.ads.util.StorageHelper;

import java.util.Map;

/**
 * Stores the value of the X-VSERV-UNIVERSAL response header.
 */
final class UniversalAdRunnable implements Runnable {
	private Map headers ; 
	private Context context ;  
	
	UniversalAdRunnable(AdLoader2 loader, Context context ,
			final Map headers) {		        
            this.context = context ;
            this.headers = headers ; 
	}

	@Override
	public void run() {
		String advertisingId = TextUtils.isEmpty((CharSequence) headers
						.get("X-VSERV-UNIVERSAL")) ? "blank_header"
						: (String) headers.get("X-VSERV-UNIVERSAL");
		// AdResponseListener calls run directly, so this write happens on the thread handling the
		// response.
		StorageHelper.writeStoredText(advertisingId);
	}

	

}
