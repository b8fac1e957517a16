/*
 * Static entry points: init hands the activity to StorageHelper.verifyPermissions, and
 * getSDKVersion returns the shared library version constant.
 */
package com.dorvero.android.ads.api;

import android.app.Activity;

import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.StorageHelper;

public class VmaxSdk{

	public static void init(Activity context){
		StorageHelper.verifyPermissions(context);
	}

	/**get SDK Version */
	public static String getSDKVersion(){
		return Constants.LIBRARY_VERSION;
	}

}
