package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.util.BackgroundTask;

// Reports the VAST quartile progress events while the video plays.
final class VastVideoFrameTimeTracker extends BackgroundTask {

	private AdSession tracker;
	private void sendTrackingEvent(String name) {
        new BeaconSender().sendBeacons(tracker.getTrackingUrls(name));
    }
	
	/**
	 * Expects the view at index 0 and the AdSession at index 1. A duration of 0 or less makes
	 * percentPlayed zero, negative or Integer.MAX_VALUE, so no event fires.
	 */
	@Override
    protected final Object doInBackground(Object[] objects) {

        VastVideoViewFrame vastView = (VastVideoViewFrame) objects[0];
        tracker = (AdSession) objects[1];

        boolean firstNotified = false;
        boolean midNotified = false;
        float durationSeconds = (float) vastView.getDuration()/1000;
        Log.d("vmax","VIDEO DURIATION TOTAL:"+durationSeconds+"\n");
        while (!isCancelled()) {
                float positionSeconds = (float) (vastView.getCurrentPosition()/1000.0);
                float playedFraction = positionSeconds/durationSeconds;
                // Truncated percent played. Example: 30000 ms total and 9000 ms played gives 9.0 /
                // 30.0 = 0.3, so percentPlayed = 30.
                int percentPlayed = (int) (playedFraction*100);
                 
                // Ranges share edges and the first match wins: midpoint fires from 51, third
                // quartile from 76. The loop ends only on cancellation or after the third-quartile
                // beacon.
                if (percentPlayed >= 25 && percentPlayed <= 50 ) {
                    if(!firstNotified){
                        sendTrackingEvent("firstQuartile");
                        Log.d("vmax","ELAPSED QUATER NOTIFIED " + percentPlayed);
                        firstNotified = true;
                    }
                    continue;
                }

                if (percentPlayed >= 50 && percentPlayed <= 75 ) {
                    if(!midNotified){
                        sendTrackingEvent("midpoint");
                        Log.d("vmax","ELAPSED MID POINT NOTIFIED " + percentPlayed);
                        midNotified = true;
                    }
                    continue;
                }

                if (percentPlayed >= 75 && percentPlayed <= 100 ) {
                    sendTrackingEvent("thirdQuartile");
                    Log.d("vmax","ELAPSED THIRD QUATER NOTIFIED " + percentPlayed);
                    break;                     
                 }
            }       
        
        return null;
    }

}
