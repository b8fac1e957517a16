/*
 * Robolectric tests of the re-engagement flow. The alarm and boot broadcasts start their services,
 * the boot service fetches a config from the local server, and AppReController parses configs and
 * reacts to a fetched or failed config while a waiting flag is set. Each test asserts how far the
 * flow gets with the current constants, ending with no alarm scheduled and no notification posted.
 */
package com.apptracker.android.re;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import adserver.StubAdServer;

import com.apptracker.android.request.AppRequest;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** Re-engagement as far as its blank hidden strings (prefs names and keys, service names, JSON keys) let it run. */
@RunWith(RobolectricTestRunner.class)
public class AppReEngagementTest {

	private StubAdServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new StubAdServer(new File("src/test/resources"));
		// serverUrl is static, so each test points it at its own fresh server.
		AppRequest.serverUrl = server.url("/apptracker/re");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent startedService(Intent broadcast) {
		// Idling the main looper runs the receiver, which starts a service. Robolectric only
		// records that intent, so the tests build the service from it themselves.
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private void assertNothingScheduledOrPosted() {
		// This is the end state every test must reach: no scheduled alarm and no posted
		// notification.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void alarmReachesTheServiceWhichStopsBeforeTheRequest() throws Exception {
		// A plain intent with no action, sent to AppReEngagement, starts AppReEngagementService.
		Intent service = startedService(new Intent(app, AppReEngagement.class));
		assertEquals(AppReEngagementService.class.getName(), service.getComponent().getClassName());
		// AppWakeLock.acquire finds no power manager under the blank name, so no wake lock
		assertNull(ShadowPowerManager.getLatestWakeLock());

		// Runs onCreate and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(AppReEngagementService.class, service).create().startCommand(0, 1);
		// the service stores the waiting flag, a Boolean, under the blank key of the blank-named prefs;
		// loadReEngagement reads that key as a String: ClassCastException, which the service catches
		assertTrue(app.getSharedPreferences("", 0).getBoolean("", false));
		// Waits and idles in case the service posted work, then checks that no request reached the
		// server.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requests.isEmpty());
		assertNothingScheduledOrPosted();
	}

	@Test
	public void bootFetchesTheConfigThenStopsAtTheAlarmService() throws Exception {
		// With ACTION_BOOT_COMPLETED, the same receiver starts AppBootReceiverService instead.
		Intent service = startedService(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AppReEngagement.class));
		assertEquals(AppBootReceiverService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(AppBootReceiverService.class, service).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		PendingIntent alarm = null;
		// FLAG_NO_CREATE returns an existing matching PendingIntent or null, so this loop waits up
		// to 10 s for the app to create it.
		while (alarm == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			alarm = PendingIntent.getBroadcast(app, 0, new Intent(app, AppReEngagement.class),
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		}
		// The only request carries an empty viewId parameter.
		assertEquals("GET /apptracker/re?viewId=", server.requests.get(0));
		// the config arrived (scheduleReEngagement made the alarm's PendingIntent, immutable as API 31+ wants),
		// but finds no alarm manager under the blank name, and the waiting flag is unset
		assertTrue(shadowOf(alarm).isImmutable());
		assertNothingScheduledOrPosted();
	}

	@Test
	public void configIsReadFromTheBlankKeysOrIsNull() throws Exception {
		// One nested value of 7 feeds all three fields: interval reads it as an int, and ticker
		// and text read it as strings.
		AppReController.ReConfig config = AppReController.fromJSONObject(new JSONObject("{\"\": {\"\": 7}}"));
		assertEquals(7, config.interval);
		assertEquals("7", config.ticker);
		assertEquals("7", config.text);
		// A non-numeric value, the wrong shape, or null input all give null instead of throwing.
		assertNull(AppReController.fromJSONObject(new JSONObject("{\"\": {\"\": \"soon\"}}")));
		assertNull(AppReController.fromJSONObject(new JSONObject("{\"interval\": 7}")));
		assertNull(AppReController.fromJSONObject(null));
	}

	@Test
	public void fetchedConfigWhileWaitingStopsAtTheLauncherLookup() throws Exception {
		// commit writes synchronously, so the flag is stored before the controller is built.
		app.getSharedPreferences("", 0).edit().putBoolean("", true).commit();
		AppReController controller = new AppReController(app);
		controller.setResults(new JSONObject("{\"\": {\"\": 7}}"));
		// the blank action and category find no launcher activity: notifyReEngagement throws before the notification
		assertThrows(NullPointerException.class, controller::reEngagementInitialized);
		// The flag is cleared even though the call then throws, so the clearing comes before the
		// launcher lookup.
		assertFalse(app.getSharedPreferences("", 0).getBoolean("", true));
		assertNothingScheduledOrPosted();
	}

	@Test
	public void failedFetchWhileWaitingStopsAtTheErrorCount() {
		app.getSharedPreferences("", 0).edit().putBoolean("", true).commit();
		AppReController controller = new AppReController(app);
		// A null result is the failed-fetch case.
		controller.setResults(null);
		// reEngagementInitialized clears the flag; scheduleNextAlarm reads the same blank key as a String
		assertThrows(ClassCastException.class, controller::reEngagementInitialized);
		// Here too, the flag is cleared before the exception.
		assertFalse(app.getSharedPreferences("", 0).getBoolean("", true));
		assertNothingScheduledOrPosted();
	}
}
