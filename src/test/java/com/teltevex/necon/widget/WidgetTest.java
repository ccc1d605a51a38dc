package com.teltevex.necon.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class WidgetTest extends BackendTestBase {

	@Test
	public void anAddedWidgetShowsTheStationAndTurnsItsSecurityOver() throws Exception {
		signIn();
		app.prefs().put("latest_necon_sid", "0000000000ab");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = Shadows.shadowOf(manager).createWidget(com.teltevex.watchcop.widget.Widget4x1.class, R.layout.widget_4x1);

		WidgetSettingActivity setting = Robolectric.buildActivity(WidgetSettingActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		waitFor(setting::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setting).getResultCode());
		Intent refresh = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(WidgetServiceThumbnail.class.getName(), refresh.getComponent().getClassName());

		runService(refresh);
		View widget = Shadows.shadowOf(manager).getViewFor(id);
		assertEquals("Home", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());
		assertEquals(app.getString(R.string.security_mode_on), ((TextView) widget.findViewById(R.id.widget_security)).getText().toString());

		widget.findViewById(R.id.widget_home).performClick();
		Intent home = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.activity_main), home.getComponent().getClassName());
		assertEquals(com.teltevex.necon.MainActivity.ACTION_MOVE_HOME, home.getIntExtra(com.teltevex.necon.MainActivity.ACTION_MODE, -1));

		widget.findViewById(R.id.widget_security).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent toggle = null;
		for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null;)
			toggle = next;
		runService(toggle);
		assertEquals("off", backend.station("1001", "0000000000ab").getString("secu_mode"));
		widget = Shadows.shadowOf(manager).getViewFor(id);
		assertEquals(app.getString(R.string.security_mode_off), ((TextView) widget.findViewById(R.id.widget_security)).getText().toString());
	}

	/** Runs the service's work off the main thread, as the system does, and delivers what it sends. */
	private void runService(final Intent intent) throws Exception {
		final WidgetServiceThumbnail service = Robolectric.buildService(WidgetServiceThumbnail.class, intent).create().get();
		Thread worker = new Thread(() -> service.onHandleIntent(intent));
		worker.start();
		waitFor(() -> !worker.isAlive());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
