/*
 * Hosts a video module in its own activity. startActivity leaves the controller in a static field,
 * and onCreate takes it from there because a controller cannot travel in an Intent. Lifecycle,
 * configuration and back-key events are then forwarded to that controller.
 */
package com.apptracker.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Hosts a video module's views; the controller finishes it when the ad closes. */
public class AppModuleActivity extends Activity {

	// A controller cannot travel in an Intent: the one to host waits here.
	private static AppVideoModuleController pendingController;
	private AppVideoModuleController controller;

	static void startActivity(Context context, AppVideoModuleController controller, AppAd ad) {
		pendingController = controller;
		Intent intent = new Intent(context, AppModuleActivity.class);
		// NEW_TASK is needed because the context may not be an Activity, such as the loader's
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is cleared as soon as it is taken. A later onCreate with no new startActivity,
		// such as a recreation, finds null and finishes at once.
		controller = pendingController;
		pendingController = null;
		if (controller == null) {
			finish();
			return;
		}
		controller.displayModuleInCurrentActity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller != null) {
			controller.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null) {
			controller.resume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (controller != null) {
			controller.updateLayout(newConfig.orientation);
		}
	}

	@Override
	public void onBackPressed() {
		if (controller != null) {
			// Back does not finish the activity itself; it asks the controller to tear the module
			// down.
			controller.destroyModule();
		} else {
			super.onBackPressed();
		}
	}
}
