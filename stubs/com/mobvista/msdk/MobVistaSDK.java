/*
 * Stand-in for the Mobvista SDK (not available here): the app's account, initialised once.
 */
package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
	public Map<String, String> configuration;

	public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", appId);
		map.put("app_key", appKey);
		return map;
	}

	public void init(Map<String, String> map, Context context) {
		configuration = map;
		Log.i("MobVistaSDK", "init for app " + map.get("app_id"));
	}
}
