/*
 * Hands the url to the system with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets it start from a
 * context that is not an activity, and when no app handles the url the failure is only logged.
 */
package com.evriria.sdk.controller.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evriria.sdk.utils.EvriRiaLog;

/** Opens a url outside the app, in the browser or the app that handles it. */
public class LaunchBrowserCommand {

	private final Context context;
	private final String url;

	public LaunchBrowserCommand(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void execute() {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			EvriRiaLog.d(getClass().getName(), "No activity opens " + url);
		}
	}
}
