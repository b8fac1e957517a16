/*
 * Stand-in for the Seventynine ad SDK (not available here). Its state is process-wide: once
 * initialised, an ad is cached for a zone when the app asks whether one is ready, and DisplayAds
 * shows it and reports to the listener that was set last.
 */
package seventynine.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SeventynineAdSDK {
	static final String TAG = "SeventynineAdSDK";
	/** Whether the network has ads to serve; a test may turn it off. */
	public static boolean fill = true;
	public static boolean initialised = false;
	/** Zones with an ad cached and not yet shown. */
	public static final Set<String> cachedZones = new HashSet<String>();
	static SeventynineCallbackListener listener;

	public interface SeventynineCallbackListener {
		void onAdStarted();

		void onSkipEnable();

		void onAdFinished();

		void onErrorReceived();

		void onAdClick();

		void onClose();

		void onVideoView25();

		void onVideoView50();

		void onVideoView75();
	}

	public void init(Context context) {
		initialised = true;
		Log.i(TAG, "init, publisher " + SeventynineConstants.strPublisherId);
	}

	public void setCallbackListener(SeventynineCallbackListener callbackListener) {
		listener = callbackListener;
	}

	public boolean isAdReady(String zoneId, Context context, String keywords, String adType) {
		if (initialised && fill && cachedZones.add(zoneId)) {
			Log.i(TAG, "ad cached for zone " + zoneId);
		}
		return cachedZones.contains(zoneId);
	}
}
