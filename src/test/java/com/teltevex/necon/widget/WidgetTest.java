/*
 * Drives the home-screen widget and the notification widget end to end against the test backend
 * under Robolectric. Each test signs in and sets the widget up through its settings screen. It
 * then runs the refresh service this queues and reads the outcome from the shadowed
 * AppWidgetManager or NotificationManager. Clicks on rendered views only queue activities and
 * services in the shadow application. lastStartedService drains that queue, and runService
 * executes the newest intent. The second test also runs a local camera, whose login decides
 * whether the notification gets a picture.
 */
package com.teltevex.necon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.IntroActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.setting.SettingNotificationWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Camera;

public class WidgetTest extends BackendTestBase {

	@Test
	public void anAddedWidgetShowsTheStationAndTurnsItsSecurityOver() throws Exception {
		signIn();
		// Uses the same station id that the backend is queried with at the end of the test.
		app.prefs().put("latest_necon_sid", "0000000000ab");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = Shadows.shadowOf(manager).createWidget(com.teltevex.watchcop.widget.Widget4x1.class, R.layout.widget_4x1);

		// The launcher opens the app's configure screen by its action.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Resolves the configure action through the package manager, so the test fails if the
		// manifest no longer routes it to WidgetSettingActivity; get(0) throws when nothing
		// matches.
		assertEquals(WidgetSettingActivity.class.getName(), app.getPackageManager().queryIntentActivities(configure, 0).get(0).activityInfo.name);
		WidgetSettingActivity setting = Robolectric.buildActivity(WidgetSettingActivity.class, configure).setup().get();
		// The activity finishes itself without user input, so the result code and the queued
		// refresh are read only after that.
		waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setting).getResultCode());
		// Takes the first queued service intent, so configuring must have queued the thumbnail
		// refresh before any other service.
		Intent refresh = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(WidgetServiceThumbnail.class.getName(), refresh.getComponent().getClassName());

		runService(refresh);
		View widget = Shadows.shadowOf(manager).getViewFor(id);
		assertEquals("Home", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());
		assertEquals(app.getString(R.string.security_mode_on), ((TextView) widget.findViewById(R.id.widget_security)).getText().toString());

		// Clicking fires the widget's pending intent, which Robolectric records as a started
		// activity instead of launching it.
		widget.findViewById(R.id.widget_home).performClick();
		Intent home = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.activity_main), home.getComponent().getClassName());
		assertEquals(com.teltevex.necon.MainActivity.ACTION_MOVE_HOME, home.getIntExtra(com.teltevex.necon.MainActivity.ACTION_MODE, -1));

		widget.findViewById(R.id.widget_security).performClick();
		// Idling lets the click's service intent be recorded before lastStartedService drains the
		// queue and hands back only the newest one.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		runService(lastStartedService());
		assertEquals("off", backend.station("1001", "0000000000ab").getString("secu_mode"));
		widget = Shadows.shadowOf(manager).getViewFor(id);
		assertEquals(app.getString(R.string.security_mode_off), ((TextView) widget.findViewById(R.id.widget_security)).getText().toString());
	}

	@Test
	public void theNotificationWidgetShowsTheStationWithACameraPictureUntilTurnedOff() throws Exception {
		// Local camera that accepts these credentials. Its port goes into the station's camera
		// list, so the service reaches it on 127.0.0.1.
		Camera camera = new Camera("admin", "secret");
		try {
			backend.station("1001", "0000000000ab").put("ipcams", new JSONArray().put(new JSONObject().put("cam_id", "c1").put("name", "Porch")
					.put("ip", "127.0.0.1").put("port", camera.port()).put("user", "admin").put("pwd", "secret")));
			signIn();
			app.mFirstNeconHome = false;
			com.teltevex.watchcop.MainActivity main = Robolectric.buildActivity(com.teltevex.watchcop.MainActivity.class).setup().get();
			waitFor(() -> hub.received.contains("EC|1"));
			main.displayView(com.teltevex.necon.MainActivity.MENU_SETTING);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// Cleared so the next started activity is the one the click below opens, not one
			// queued while the main screen came up.
			Shadows.shadowOf(main).clearNextStartedActivities();
			main.findViewById(R.id.setting_item_notification_widget).performClick();
			SettingNotificationWidget setting = Robolectric.buildActivity(SettingNotificationWidget.class, waitForStarted(main)).setup().get();
			// The thumbnail is enabled before showing, so the first notification is built with the
			// camera picture.
			setting.findViewById(R.id.setting_noti_widget_thumb).performClick();
			setting.findViewById(R.id.setting_noti_widget_show).performClick();
			// Both clicks may queue a service intent; only the newest, from the show click, is
			// run.
			runService(lastStartedService());

			ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			Notification shown = notifications.getAllNotifications().get(0);
			assertEquals("Home", Shadows.shadowOf(shown).getContentTitle());
			assertEquals(app.getString(R.string.security_mode_on), Shadows.shadowOf(shown).getContentText());
			// An ongoing notification cannot be swiped away by the user.
			assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			// The large icon is the camera picture, which the last case shows is missing when the
			// camera login fails.
			assertNotNull(shown.getLargeIcon());
			assertEquals(IntroActivity.class.getName(), Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

			// A second click on the same switch turns the notification off, and the service then
			// removes it.
			setting.findViewById(R.id.setting_noti_widget_show).performClick();
			runService(lastStartedService());
			assertEquals(0, notifications.size());

			// A camera that refuses the login leaves the notification without its picture.
			backend.station("1001", "0000000000ab").getJSONArray("ipcams").getJSONObject(0).put("pwd", "wrong");
			// A third click turns it back on, now against the refused camera login.
			setting.findViewById(R.id.setting_noti_widget_show).performClick();
			runService(lastStartedService());
			assertEquals("Home", Shadows.shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
			assertNull(notifications.getAllNotifications().get(0).getLargeIcon());
		} finally {
			// Stopped in finally so the camera's port is freed even when an assertion fails.
			camera.stop();
		}
	}

	/**
	 * Drains every queued service intent and returns the last one, or null when none was queued;
	 * later calls see an empty queue until something new starts.
	 */
	private Intent lastStartedService() {
		Intent last = null;
		for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null;)
			last = next;
		return last;
	}

	/** Runs the service's work off the main thread, as the system does, and delivers what it sends. */
	private void runService(final Intent intent) throws Exception {
		// The service is created but never started; onHandleIntent is called directly with the
		// same intent.
		final WidgetServiceThumbnail service = Robolectric.buildService(WidgetServiceThumbnail.class, intent).create().get();
		Thread worker = new Thread(() -> service.onHandleIntent(intent));
		worker.start();
		waitFor(() -> !worker.isAlive());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
