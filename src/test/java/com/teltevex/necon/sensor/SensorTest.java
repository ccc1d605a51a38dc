/*
 * Drives the sensor page of MainActivity against the backend and hub objects from the base class,
 * without MQTT. openSensors signs in, starts the main screen, waits for the hub's "EC|1" frame and
 * switches to the sensor menu. row finds a list entry by its shown name, and openSettings checks
 * which screen a click starts before building it. The tests cover the list and its empty page,
 * pairing through the selection and guide popups with hub.result deciding success, rename and
 * delete through the long-click dialog, and settings screens whose changes must show up as hub
 * frames and backend fields.
 */
package com.teltevex.necon.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.watchcop.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SensorTest extends BackendTestBase {
	/**
	 * Set by openSensors; row and openSettings read it.
	 */
	private MainActivity main;

	private static void idle() {
		// Runs everything queued on Robolectric's paused main looper, such as posted UI work,
		// broadcasts and popups opened by handlers.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private void openSensors() throws Exception {
		signIn();
		// Set before the main screen is created.
		app.mFirstNeconHome = false;
		main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1"));
		main.displayView(MainActivity.MENU_SENSOR);
		// Runs what the menu switch queued; tests still wait for the grid, which fills later.
		idle();
	}

	/**
	 * findViewById gives null while the page shows no grid, as on the empty page, so callers check
	 * for null before counting.
	 */
	private GridView grid() {
		return (GridView) main.findViewById(R.id.sensor_item_list);
	}

	/** The row of the named sensor, as the list shows it. */
	private SensorListItemAbstract row(String name) {
		// Each getView call with no view to recycle inflates a fresh row, so the returned view is
		// a new copy of the row, not the one on screen.
		for (int i = 0; i < grid().getCount(); i++) {
			View view = grid().getAdapter().getView(i, null, grid());
			if (((TextView) view.findViewById(R.id.sensor_row_name)).getText().toString().equals(name))
				return (SensorListItemAbstract) view.findViewById(R.id.sensor_row_main);
		}
		// No matching name fails the test here.
		throw new AssertionError(name + " not listed");
	}

	private <T extends Activity> T openSettings(String name, Class<T> screen) throws Exception {
		row(name).performClick();
		Intent started = waitForStarted(main);
		// A click that starts a different screen fails here rather than when the wrong class is
		// built.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Robolectric does not launch started activities; the screen is built from the intent and
		// taken through create, start and resume.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void theListShowsTheStationsSensorsOrTheEmptyPage() throws Exception {
		openSensors();
		// Four sensors come from the backend station; "23" is the thermometer's value as its row
		// shows it.
		waitFor(() -> grid() != null && grid().getCount() == 4);
		assertEquals("23", ((TextView) row("Living room thermometer").findViewById(R.id.sensor_row_value)).getText().toString());

		// With the station's sensor array emptied, refereshView must swap the grid for the empty
		// page and its add button.
		backend.station("1001", "0000000000ab").put("sensors", new JSONArray());
		main.refereshView();
		waitFor(() -> main.findViewById(R.id.sensor_btn_add) != null);
	}

	@Test
	public void aPairedSensorIsListedAndARefusalIsShown() throws Exception {
		// Starts from an empty station so the add button is there.
		backend.station("1001", "0000000000ab").put("sensors", new JSONArray());
		openSensors();
		waitFor(() -> main.findViewById(R.id.sensor_btn_add) != null);
		main.findViewById(R.id.sensor_btn_add).performClick();
		PopupWindow guide = guideOfTheChosenType();

		// hub.result sets the pairing answer: with "01" a failure toast appears, and cancelling
		// the guide sends the hub "SC".
		hub.result = "01";
		guide.getContentView().findViewById(R.id.confirm).performClick();
		waitFor(() -> main.getString(R.string.pairing_failed).equals(ShadowToast.getTextOfLatestToast()));
		guide.getContentView().findViewById(R.id.totalcancel).performClick();
		waitFor(() -> hub.received.contains("SC"));

		// With "00" and a motion type, the same guide's confirm adds one row of that type.
		hub.result = "00";
		hub.pairingType = Sensor.TYPE_MOTION;
		guide.getContentView().findViewById(R.id.confirm).performClick();
		waitFor(() -> grid() != null && grid().getCount() == 1);
		assertEquals(Sensor.TYPE_MOTION, ((Sensor) grid().getAdapter().getItem(0)).getType());

		// The menu's pairing item opens the same selection; the hub settings are unchanged, so a
		// second motion sensor makes two rows.
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_sensor_pairing);
		guideOfTheChosenType().getContentView().findViewById(R.id.confirm).performClick();
		waitFor(() -> grid() != null && grid().getCount() == 2);
	}

	/** Picks the second type in the sensor selection that a control opened, and returns its pairing guide. */
	private PopupWindow guideOfTheChosenType() {
		// The selection popup must be the latest one at this point.
		PopupWindow select = Shadows.shadowOf(app).getLatestPopupWindow();
		GridView types = (GridView) select.getContentView().findViewById(R.id.grid);
		// Index 1 is the second type; confirming and running the looper opens its guide.
		types.getAdapter().getView(1, null, types).findViewById(R.id.llt_sensor_root).performClick();
		select.getContentView().findViewById(R.id.confirm).performClick();
		idle();
		PopupWindow guide = Shadows.shadowOf(app).getLatestPopupWindow();
		// Fails if no new popup opened and the selection is still the latest.
		assertTrue(guide != select);
		return guide;
	}

	@Test
	public void aSensorIsRenamedAndDeleted() throws Exception {
		openSensors();
		waitFor(() -> grid() != null && grid().getCount() == 4);
		// In the long-click list, item 0 is rename: it asks for the name in an edit field, and OK
		// sends it.
		row("Front door").performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 0, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_edittext)).setText("Back door");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// The rename must reach the backend row s2 before the list check.
		waitFor(() -> "Back door".equals(backend.sensor("1001", "0000000000ab", "s2").getString("name")));
		// The list is reloaded after the rename; a delete's reload that comes while it runs is dropped.
		waitFor(() -> grid() != null && grid().getCount() == 4 && "Back door".equals(((Sensor) grid().getAdapter().getItem(1)).getName()));
		// Item 1 is delete; it must send the hub "SD|s1|1001" and leave three rows.
		row("Living room thermometer").performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> hub.received.contains("SD|s1|1001"));
		waitFor(() -> grid() != null && grid().getCount() == 3);
	}

	@Test
	public void aSettingsScreenShowsAndKeepsTheSensorsOptions() throws Exception {
		openSensors();
		waitFor(() -> grid() != null && grid().getCount() == 4);
		SensorSettingDoor door = openSettings("Front door", SensorSettingDoor.class);
		CheckBox push = (CheckBox) door.findViewById(R.id.sensor_setting_noti_check);
		// The push box starts checked from the backend; one click must store push "0" for s2.
		waitFor(push::isChecked);
		push.performClick();
		waitFor(() -> "0".equals(backend.sensor("1001", "0000000000ab", "s2").optString("push")));

		// Item 3 of the notification type dialog is checked in the app's prefs under uid, station
		// and seid only.
		door.findViewById(R.id.sensor_setting_noti_type).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 3, 3);
		assertEquals(3, app.prefs().getNotificationInfo("1001", "0000000000ab", "s2", 1));

		// An alert broadcast for s2 must update the shown value; idle delivers it.
		door.sendBroadcast(new Intent("com.teltevex.necon.ACTION_SENSOR_ALERT").putExtra("SEID", "s2").putExtra("VALUE", "on"));
		idle();
		assertEquals("on", ((TextView) door.findViewById(R.id.sensor_setting_value)).getText().toString());
	}

	@Test
	public void theGasBreakerClosesAndTakesItsAlertTemperatureAndTimer() throws Exception {
		openSensors();
		waitFor(() -> grid() != null && grid().getCount() == 4);
		SensorSettingGasCircuitBreakerActivity gas = openSettings("Gas valve", SensorSettingGasCircuitBreakerActivity.class);
		CheckBox push = (CheckBox) gas.findViewById(R.id.sensor_setting_noti_check);
		waitFor(push::isChecked);
		// Push is turned off here without a backend check.
		push.performClick();

		// The wheel is set to position 75 − 50 = 25 and 75 is expected, so position 0 stands for
		// 50; OK must send "GT|s3|1001|75" and the backend must keep set_temp 75.
		gas.findViewById(R.id.sensor_setting_gas_circuit_breaker_temp).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_wheel)).setValue(75 - 50);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> hub.received.contains("GT|s3|1001|75"));
		waitFor(() -> "75".equals(backend.sensor("1001", "0000000000ab", "s3").optString("set_temp")));

		// Likewise the timer wheel is set to 30 − 1 = 29 and 30 is expected in "GM|s3|1001|30", an
		// offset of 1.
		gas.findViewById(R.id.sensor_setting_gas_circuit_breaker_timer).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_wheel)).setValue(30 - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> hub.received.contains("GM|s3|1001|30"));

		// Closing the valve must change the state text, store valve "0" and disable the
		// temperature control; an alert for s3 with value "1:0:0" enables it again.
		gas.findViewById(R.id.sensor_setting_gas_circuit_breaker_close).performClick();
		waitFor(() -> gas.getString(R.string.gas_valve_is_closed).equals(((TextView) gas.findViewById(R.id.sensor_gas_valve_state)).getText().toString()));
		assertEquals("0", backend.sensor("1001", "0000000000ab", "s3").getString("valve"));
		assertFalse(gas.findViewById(R.id.sensor_setting_gas_circuit_breaker_temp).isEnabled());
		gas.sendBroadcast(new Intent("com.teltevex.necon.ACTION_SENSOR_ALERT").putExtra("SEID", "s3").putExtra("VALUE", "1:0:0"));
		idle();
		assertTrue(gas.findViewById(R.id.sensor_setting_gas_circuit_breaker_temp).isEnabled());
	}

	@Test
	public void aLightSwitchsLinesAreSwitchedThroughTheHub() throws Exception {
		// A fifth sensor, a three-line light switch s9, is added to the backend before the list
		// loads.
		backend.station("1001", "0000000000ab").getJSONArray("sensors")
				.put(new org.json.JSONObject().put("seid", "s9").put("name", "Hall light").put("type", Sensor.TYPE_LIGHT_SWITCH_THREE_LINE).put("value", "off"));
		openSensors();
		waitFor(() -> grid() != null && grid().getCount() == 5);
		SensorSettingLightSwitch light = openSettings("Hall light", SensorSettingLightSwitch.class);
		android.widget.LinearLayout lines = (android.widget.LinearLayout) light.findViewById(R.id.sensor_setting_extension);
		// One child view per line is expected in the extension layout.
		waitFor(() -> lines.getChildCount() == 3);
		// Clicking the second line, index 1, must send the hub "LS|s9|02|1|1001" and leave the
		// backend's lines value "010".
		lines.getChildAt(1).performClick();
		waitFor(() -> hub.received.contains("LS|s9|02|1|1001"));
		waitFor(() -> "010".equals(backend.sensor("1001", "0000000000ab", "s9").optString("lines")));
	}
}
