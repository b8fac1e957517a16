/*
 * Answers the ad script's MRAID queries for state, placement, sizes and position, and carries out
 * its commands: expand, resize, close, open, video, calendar, picture and orientation. Changes to
 * the view are posted to the main looper, and downloads run on new threads. The script sends and
 * receives sizes in dp, which are converted with the display density. Any command that fails is
 * reported as an MRAID error event that carries the command's name.
 */
package com.evriria.sdk.view.component;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.command.LaunchBrowserCommand;
import com.evriria.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.MraidJavascriptInterfaceListener;
import com.evriria.sdk.utils.EvriRiaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * The bridge the ad's MRAID javascript calls as mraidBridge. Its calls come on the JavaBridge thread;
 * what changes the view runs on the UI thread. Sizes and positions are in density-independent pixels.
 */
public class MraidJavascriptInterface {

	private static final String TAG = MraidJavascriptInterface.class.getName();

	private final Context context;
	private final MraidJavascriptInterfaceListener listener;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pixels per dp, for example 2.0 on a 320 dpi screen; dp divides by it and px multiplies by
	 * it.
	 */
	private final float density;

	/** the view's layout in the default state, put back on close: width, height, left and top margin */
	private int[] defaultLayout;

	public MraidJavascriptInterface(Context context, MraidJavascriptInterfaceListener listener) {
		this.context = context;
		this.listener = listener;
		density = context.getResources().getDisplayMetrics().density;
	}

	@JavascriptInterface
	public String getState() {
		// Read on the JavaBridge thread, not the UI thread.
		return listener.getAdView().getMraidState().getName();
	}

	@JavascriptInterface
	public String getVersion() {
		return "2.0";
	}

	@JavascriptInterface
	public String getPlacementType() {
		// Decided by the listener's type: a banner listener makes the ad inline.
		return listener instanceof MraidBannerJavascriptInterfaceListener ? "inline" : "interstitial";
	}

	@JavascriptInterface
	public String getScreenSize() {
		// The whole display in pixels, converted to dp.
		return size(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
	}

	/** the room the ad can take: the view's window, or the screen before the view is laid out */
	@JavascriptInterface
	public String getMaxSize() {
		View root = listener.getAdView().getRootView();
		// A width of 0 means the root has not been laid out yet.
		return root.getWidth() > 0 ? size(root.getWidth(), root.getHeight()) : getScreenSize();
	}

	@JavascriptInterface
	public String getCurrentPosition() {
		ASMraidWebView view = listener.getAdView();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Reuses size's JSON without its opening brace. A 640×100 px view at (0, 200) px with
		// density 2 gives {"x":0,"y":100,"width":320,"height":50}.
		return "{\"x\":" + dp(location[0]) + ",\"y\":" + dp(location[1]) + "," + size(view.getWidth(), view.getHeight()).substring(1);
	}

	private String size(int width, int height) {
		return "{\"width\":" + dp(width) + ",\"height\":" + dp(height) + "}";
	}

	private int dp(int px) {
		// Rounds to the nearest dp, so 101 px at density 2 gives 51 (50.5 rounds up).
		return Math.round(px / density);
	}

	/**
	 * one-part (url null, or "undefined" as the bridge hands javascript's undefined): the ad fills its
	 * window; two-part: the url's markup is loaded expanded
	 */
	@JavascriptInterface
	public void expand(String propertiesJson, final String url) {
		EvriRiaLog.d(TAG, "expand " + propertiesJson + " " + url);
		// Checked on the bridge thread, before anything is posted.
		if (!canChangeSize("expand")) {
			return;
		}
		// The ad keeps its own markup, and only the layout grows to fill the parent.
		if (url == null || "undefined".equals(url)) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					expandLayout(MraidState.EXPANDED);
				}
			});
			return;
		}
		// The markup is downloaded on a new thread so the bridge call returns at once; the UI work
		// is posted back once the download finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String markup = new String(fetch(url), StandardCharsets.UTF_8);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null state skips updateMraidState here, leaving the state to the
							// view, which then loads the fetched markup with the url as its base.
							listener.getAdView().setIsExpandedBannerWithUrl();
							expandLayout(null);
							listener.getAdView().loadDataWithBaseURL(url, markup, "text/html", "UTF-8", null);
						}
					});
				} catch (IOException e) {
					// Any connection or read failure is reported as an MRAID error for expand, and
					// the layout is left unchanged.
					error("expand failed", "expand");
				}
			}
		}).start();
	}

	/** expand and resize act from the default or resized state; from any other the ad gets an error */
	private boolean canChangeSize(String action) {
		MraidState state = listener.getAdView().getMraidState();
		// LOADING, EXPANDED and HIDDEN refuse both actions.
		if (state == MraidState.DEFAULT || state == MraidState.RESIZED) {
			return true;
		}
		error(action + " not allowed in state " + state.getName(), action);
		return false;
	}

	private void expandLayout(MraidState state) {
		saveDefaultLayout();
		// The layout is saved first, while the state is still DEFAULT; the view then fills its
		// parent with no margins.
		layout(state, new int[] { ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0 });
	}

	/** width and height are needed; the offsets move the ad from its default place */
	@JavascriptInterface
	public void resize(String propertiesJson) {
		try {
			JSONObject properties = new JSONObject(propertiesJson);
			// getInt throws when width or height is missing, which leads to the catch, while the
			// offsets default to 0. {"width":300,"height":250,"offsetX":10} at density 2 gives
			// 600×500 px moved 20 px right.
			final int width = px(properties.getInt("width"));
			final int height = px(properties.getInt("height"));
			final int offsetX = px(properties.optInt("offsetX"));
			final int offsetY = px(properties.optInt("offsetY"));
			if (!canChangeSize("resize")) {
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					saveDefaultLayout();
					// The offsets are added to the saved default margins, not the current ones, so
					// repeated resizes do not drift.
					layout(MraidState.RESIZED, new int[] { width, height, defaultLayout[2] + offsetX, defaultLayout[3] + offsetY });
				}
			});
		} catch (JSONException e) {
			error("resize properties need width and height", "resize");
		}
	}

	private int px(int dp) {
		// Rounds to the nearest pixel, so 25 dp at density 1.5 gives 38 (37.5 rounds up).
		return Math.round(dp * density);
	}

	/**
	 * expanded or resized: back to the default layout (after a two-part expand, with the banner's own
	 * ad), or a banner expanded by its host closes through it; default: hidden
	 */
	@JavascriptInterface
	public void close() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				ASMraidWebView view = listener.getAdView();
				MraidState state = view.getMraidState();
				// The layout is restored only when a default layout was saved; otherwise an
				// expanded ad closes through its host.
				if ((state == MraidState.EXPANDED || state == MraidState.RESIZED) && defaultLayout != null) {
					layout(MraidState.DEFAULT, defaultLayout);
					view.reloadAfterExpandWithUrl();
				} else if (state == MraidState.EXPANDED) {
					view.onExpandedBannerClose();
				} else if (state == MraidState.DEFAULT) {
					// GONE takes the view out of the layout, and then the script learns it is
					// hidden.
					view.setVisibility(View.GONE);
					view.updateMraidState(MraidState.HIDDEN);
				}
			}
		});
	}

	private void saveDefaultLayout() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listener.getAdView().getLayoutParams();
		// Only a layout taken in the DEFAULT state is saved, so defaultLayout keeps the original
		// size and margins through repeated resizes.
		if (listener.getAdView().getMraidState() == MraidState.DEFAULT) {
			defaultLayout = new int[] { params.width, params.height, params.leftMargin, params.topMargin };
		}
	}

	/** gives the view width, height, left and top margin, then moves it to the state when there is one */
	private void layout(MraidState state, int[] layout) {
		ASMraidWebView view = listener.getAdView();
		// The cast requires the parent to use margin layout parameters.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.width = layout[0];
		params.height = layout[1];
		params.leftMargin = layout[2];
		params.topMargin = layout[3];
		// setLayoutParams asks for a new layout with the changed size and margins.
		view.setLayoutParams(params);
		if (state != null) {
			// The state changes only after the new layout is set.
			view.updateMraidState(state);
		}
	}

	/** the close button is the caller's: its listener hears whether the ad draws its own */
	@JavascriptInterface
	public void useCustomClose(final boolean useCustomClose) {
		EvriRiaLog.d(TAG, "useCustomClose " + useCustomClose);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the listener is called on the UI thread.
				listener.useCustomClose(useCustomClose);
			}
		});
	}

	@JavascriptInterface
	public void open(String url) {
		// Opens the url outside the app; a url that no app handles is only logged.
		new LaunchBrowserCommand(context, url).execute();
	}

	@JavascriptInterface
	public void playVideo(String url) {
		start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"), "playVideo");
	}

	/** the W3C calendar event of MRAID, handed to the calendar app to insert */
	@JavascriptInterface
	public void createCalendarEvent(String json) {
		try {
			JSONObject event = new JSONObject(json);
			// The event's description becomes the title and its summary becomes the description.
			// start is required, and a missing start throws JSONException.
			Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
					.putExtra(CalendarContract.Events.TITLE, event.optString("description"))
					.putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"))
					.putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time(event.getString("start")));
			if (event.has("end")) {
				// The end time is optional.
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, time(event.getString("end")));
			}
			start(intent, "createCalendarEvent");
		} catch (JSONException | DateTimeParseException e) {
			// Both bad JSON and a date that cannot be parsed end here.
			error("bad calendar event", "createCalendarEvent");
		}
	}

	private static long time(String isoDate) {
		// Needs an ISO-8601 date-time with an offset, such as a trailing Z; one without an offset
		// throws DateTimeParseException.
		return OffsetDateTime.parse(isoDate).toInstant().toEpochMilli();
	}

	private void start(Intent intent, String action) {
		try {
			// NEW_TASK is needed because the context need not be an activity.
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			error("no activity for " + action, action);
		}
	}

	/** downloads the image and saves it among the device's pictures */
	@JavascriptInterface
	public void storePicture(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] image = fetch(url);
					// The file name is the last segment of the url's path. Its extension decides
					// the MIME type, which can be null for an unknown extension.
					String name = new File(Uri.parse(url).getPath()).getName();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
					values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
					ContentResolver resolver = context.getContentResolver();
					// insert returns the new entry's uri, or null when the store cannot take it,
					// and null is reported as an error.
					Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					if (picture == null) {
						throw new IOException("no picture store");
					}
					// try-with-resources closes the stream after the write.
					try (OutputStream out = resolver.openOutputStream(picture)) {
						out.write(image);
					}
				} catch (IOException e) {
					// Reported from the download thread.
					error("storePicture failed", "storePicture");
				}
			}
		}).start();
	}

	private static byte[] fetch(String url) throws IOException {
		// Reads the whole body into memory with the url's default connection settings; no timeout
		// is set here.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	@JavascriptInterface
	public void setOrientationProperties(final String json) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// JSON that does not parse is reported back to the ad as an MRAID error.
					listener.getAdView().setOrientationProperties(new JSONObject(json));
				} catch (JSONException e) {
					error("bad orientation properties", "setOrientationProperties");
				}
			}
		});
	}

	/** events of a VPAID ad; a click-through the player is to handle opens the browser, a user close closes */
	@JavascriptInterface
	public void onVpaidEvent(String event, String argsJson) {
		EvriRiaLog.d(TAG, "VPAID " + event + " " + argsJson);
		try {
			JSONObject args = new JSONObject(argsJson);
			// Arguments are keyed "0", "1" and "2": "0" holds the url and "2" true means the
			// player handles the click. {"0":"<url>","2":true} opens the url, while with "2" false
			// nothing happens.
			if ("AdClickThru".equals(event) && args.optBoolean("2") && args.optString("0").length() > 0) {
				open(args.getString("0"));
			} else if ("AdUserClose".equals(event)) {
				// close posts its own work to the UI thread.
				close();
			}
		} catch (JSONException e) {
			// Bad arguments are only logged and are not sent to the ad as an error.
			EvriRiaLog.d(TAG, "bad VPAID arguments " + argsJson);
		}
	}

	private void error(String message, String action) {
		// The message and the failed action reach the view as the error event's two arguments.
		listener.getAdView().fireEvent(MraidEvent.ERROR, new Object[] { message, action });
	}
}
