/*
 * Stand-in for the Seventynine ad SDK's ad activity (not available here): it shows the zone's
 * cached ad, which plays through at once, then finishes; the listener gets onAdFinished, then
 * onClose (onErrorReceived, then onClose, when the zone has no ad).
 */
package seventynine.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class DisplayAds extends Activity {
	private SeventynineAdSDK.SeventynineCallbackListener listener;
	private boolean played = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String zoneId = getIntent().getStringExtra("zoneId");
		listener = SeventynineAdSDK.listener;
		if (!SeventynineAdSDK.cachedZones.remove(zoneId)) {
			Log.i(SeventynineAdSDK.TAG, "no ad cached for zone " + zoneId);
			if (listener != null) {
				listener.onErrorReceived();
			}
			finish();
			return;
		}
		Log.i(SeventynineAdSDK.TAG, "showing ad of zone " + zoneId + " at "
				+ getIntent().getStringExtra("adLocation"));
		played = true;
		if (listener != null) {
			listener.onAdStarted();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (listener != null) {
			if (played) {
				listener.onAdFinished();
			}
			listener.onClose();
			listener = null;
		}
	}
}
