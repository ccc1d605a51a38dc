/*
 * Exercises the lamp, notice, TV schedule and history views of the main activity against the
 * backend's first station. The tests read and edit that station's JSON object directly. openMain
 * signs in, clears the first-home flag and waits for the hub's first message before each test.
 * Lamp tests set the lamp mode in that object and switch views so the lamp view reloads it.
 * History tests check the listed events and the empty state.
 */
package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.led.LEDMenuActivity;
import com.teltevex.necon.sensor.SensorHistoryActivity;
import com.teltevex.watchcop.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class LampAndHistoryTest extends BackendTestBase {
	private MainActivity main;
	private JSONObject station;

	@Before
	public void openMain() throws Exception {
		signIn();
		app.mFirstNeconHome = false;
		// Keeps a reference to the first station of the first user. Puts below change what the
		// backend serves, and reads see what the app has sent to it.
		station = backend.users().getJSONObject(0).getJSONArray("stations").getJSONObject(0);
		main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1"));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void normalModeSendsThePickedColourAndTheMenuSwitchesToWeather() throws Exception {
		main.displayView(MainActivity.MENU_LAMP);
		waitFor(() -> main.findViewById(R.id.led_normal_picker) != null);
		View picker = main.findViewById(R.id.led_normal_picker);
		long now = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP at three quarters of the width and half the height pick a point on the
		// colour wheel. That pick makes the app send a colour to the station's lamp.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, picker.getWidth() * 3 / 4, picker.getHeight() / 2, 0));
		// The wheel's placeholder art is one colour, 997444.
		waitFor(() -> "997444".equals(station.getJSONObject("lamp").getString("color")));

		Shadows.shadowOf(main).clickMenuItem(R.id.menu_led_mode);
		// The mode menu is a separate activity, built here from the started intent. Choosing
		// weather finishes it and sets mode 2 on the station.
		Intent mode = waitForStarted(main);
		assertEquals(main.getString(R.string.activity_led_menu), mode.getComponent().getClassName());
		LEDMenuActivity menu = Robolectric.buildActivity(LEDMenuActivity.class, mode).setup().get();
		menu.findViewById(R.id.led_menu_weather).performClick();
		waitFor(menu::isFinishing);
		assertEquals("2", station.getJSONObject("lamp").getString("mode"));

		// Switching to another view and back makes the lamp view load again, now in weather mode.
		main.displayView(MainActivity.MENU_NECON);
		main.displayView(MainActivity.MENU_LAMP);
		waitFor(() -> main.findViewById(R.id.led_weather_now) != null && text(R.id.led_weather_now).equals("맑음 21℃"));
		main.findViewById(R.id.led_weather_change).performClick();
		Dialog place = ShadowDialog.getLatestDialog();
		((EditText) place.findViewById(R.id.dialog_common_edittext)).setText("Busan");
		place.findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> text(R.id.led_weather_now).equals("비 17℃") && text(R.id.led_weather_location).equals("Busan"));
	}

	@Test
	public void temperatureModeShowsTheChosenThermometer() throws Exception {
		station.getJSONObject("lamp").put("mode", "4");
		main.displayView(MainActivity.MENU_LAMP);
		// sCurrentMode is static, so the test waits on it to know mode 4 was applied before it
		// leaves the view and sets mode 3.
		waitFor(() -> com.teltevex.necon.main.MainLED.sCurrentMode == 4);
		main.displayView(MainActivity.MENU_NECON);
		station.getJSONObject("lamp").put("mode", "3");
		main.displayView(MainActivity.MENU_LAMP);
		waitFor(() -> main.findViewById(R.id.led_temperature_sensor) != null);

		main.findViewById(R.id.led_temperature_sensor).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The sensor dialog lists one thermometer. Picking it fills the temperature line with that
		// sensor's name and reading.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

		waitFor(() -> text(R.id.led_temperature_now).equals("Living room thermometer 23℃"));
	}

	@Test
	public void theNoticeAndTvScheduleScreensOpenByTheirNames() throws Exception {
		main.displayView(MainActivity.MENU_NOTICE);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The notice view loads a web page whose URL starts with the backend's URL followed by
		// notice.php.
		assertTrue(Shadows.shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_notice)).getLastLoadedUrl().startsWith(backend.url() + "notice.php"));

		main.displayView(MainActivity.MENU_TV_SCHEDULE);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) main.findViewById(R.id.remocon_main_tab)).getChildAt(0);
		// The schedule's tab strip holds 16 tabs. Tapping the fourth moves the pager to index 3.
		assertEquals(16, tabs.getChildCount());
		tabs.getChildAt(3).performClick();
		assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.remocon_viewpager)).getCurrentItem());
	}

	@Test
	public void historyListsTheEventsInWordsOrItsEmptyState() throws Exception {
		main.displayView(MainActivity.MENU_HISTORY);
		waitFor(() -> main.findViewById(R.id.history_list) != null && ((ListView) main.findViewById(R.id.history_list)).getAdapter().getCount() == 2);
		String door = (String) ((ListView) main.findViewById(R.id.history_list)).getAdapter().getItem(0);
		// The first row begins with the event time and two spaces, and names the front door in
		// words.
		assertTrue(door, door.startsWith("2026-12-01 08:00  ") && door.contains("Front door"));

		// Clearing the station's history before opening the history activity leaves its list
		// empty, so the empty view must become visible.
		station.put("history", new JSONArray());
		SensorHistoryActivity history = start(SensorHistoryActivity.class);
		waitFor(() -> history.findViewById(R.id.history_empty) != null && history.findViewById(R.id.history_empty).getVisibility() == View.VISIBLE);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
