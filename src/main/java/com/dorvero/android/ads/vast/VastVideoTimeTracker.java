package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.vast.session.AdSession;
import com.dorvero.android.ads.network.BeaconSender;
import com.dorvero.android.ads.util.BackgroundTask;

// Reports the VAST quartile progress events while the video plays.
final class VastVideoTimeTracker extends BackgroundTask {

	private AdSession tracker;
	private void sendTrackingEvent(String name) {
        new BeaconSender().sendBeacons(tracker.getTrackingUrls(name));
    }
	
	/**
	 * Expects the view at index 0 and the AdSession at index 1. A duration of 0 or less makes p1
	 * zero, negative or Integer.MAX_VALUE, so no event fires.
	 */
	@Override
    protected final Object doInBackground(Object[] objects) {

        VastVideoView vastView = (VastVideoView) objects[0];
        tracker = (AdSession) objects[1];

        boolean firstNotified = false;
        boolean midNotified = false;
        float a = (float) vastView.getDuration()/1000;
        Log.d("vmax","VIDEO DURIATION TOTAL:"+a+"\n");
        while (!isCancelled()) {
                float ac = (float) (vastView.getCurrentPosition()/1000.0);
                float abc = (float) ac/a;
                // Truncated percent played. Example: 30000 ms total and 9000 ms played gives 9.0 /
                // 30.0 = 0.3, so p1 = 30.
                int p1 = (int) (abc*100);
                 
                // Ranges share edges and the first match wins: midpoint fires from 51, third
                // quartile from 76. A range skipped by a seek sends nothing.
                if (p1 >= 25 && p1 <= 50 ) {
                    if(!firstNotified){
                        sendTrackingEvent("firstQuartile");
                        Log.d("vmax","ELAPSED QUATER NOTIFIED " + p1);
                        firstNotified = true;
                    }
                    continue;
                }

                if (p1 >= 50 && p1 <= 75 ) {
                    if(!midNotified){
                        sendTrackingEvent("midpoint");
                        Log.d("vmax","ELAPSED MID POINT NOTIFIED " + p1);
                        midNotified = true;
                    }
                    continue;
                }

                if (p1 >= 75 && p1 <= 100 ) {
                    sendTrackingEvent("thirdQuartile");
                    Log.d("vmax","ELAPSED THIRD QUATER NOTIFIED " + p1);
                    break;                     
                 }
            }       
        
        return null;
    }

}
