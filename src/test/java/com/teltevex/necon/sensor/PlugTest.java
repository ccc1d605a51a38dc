/*
 * Runs the app under Robolectric against a real MQTT broker on this machine, with a SmartPlug
 * object acting as the device on the other side. joinBroker connects the plug and routes the app's
 * binding of Paho's MqttService to a service instance built here. openMain then signs in, starts
 * MainActivity, runs every MqttMessageService start it recorded and waits until both of the app's
 * MQTT clients are connected. Each test drives the screens and checks the frames the plug or hub
 * received as well as what the backend and UI show. leaveBroker disconnects both clients and
 * drains the main looper so nothing spills into the next test.
 */
package com.teltevex.necon.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.watchcop.MainActivity;
import com.teltevex.watchcop.MqttMessageService;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.SmartPlug;

/**
 * The smart plug and the hub over the MQTT broker (mosquitto on this machine, which .ci/run starts).
 */
public class PlugTest extends BackendTestBase {
	/**
	 * The plugs and, in one test, the hub connect to this same broker address, so what the app
	 * publishes reaches them.
	 */
	private static final String BROKER = "tcp://127.0.0.1:1883";
	/**
	 * Recreated for each test; its id matches the third key of the backend sensor looked up below,
	 * so the list row and the broker client are the same device.
	 */
	private SmartPlug plug;
	private MainActivity main;

	@Before
	public void joinBroker() throws Exception {
		// Connected before anything of the app starts, so the plug is already on the broker when
		// the app first talks to it.
		plug = new SmartPlug("A1B2C3D4E5F6", backend).connect(BROKER);
		MqttService service = Robolectric.setupService(MqttService.class);
		// Robolectric does not bind real services; this makes any bindService for Paho's
		// MqttService component receive the binder of the instance created just above.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
	}

	@After
	public void leaveBroker() throws Exception {
		plug.stop();
		// Paho reports a finished disconnect to the callback as a lost connection, which the app
		// broadcasts; it is waited for here, or it would reach the next test's screens.
		IMqttToken stationLink = app.getMqttClient().disconnect(), plugLink = app.getMqttEASYPLUGClient().disconnect();
		waitFor(() -> stationLink.isComplete() && plugLink.isComplete());
		// Running the main looper delivers that queued broadcast now, inside this test.
		idle();
	}

	/**
	 * Robolectric's main looper is paused: posted UI work, broadcasts and handler messages only
	 * run when idle is called.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in and starts what the main screen starts; the system would run the started service. */
	private void openMain() throws Exception {
		signIn();
		app.prefs().put("udid", java.util.UUID.randomUUID().toString());
		main = start(MainActivity.class);
		// The main screen counts as ready once the hub has got the "EC|1" frame.
		waitFor(() -> hub.received.contains("EC|1"));
		Intent started;
		// Robolectric only records started services; this drains every recorded start and runs
		// just the MqttMessageService ones through create and startCommand, dropping the rest.
		while ((started = Shadows.shadowOf(app).getNextStartedService()) != null)
			if (started.getComponent().getClassName().equals(MqttMessageService.class.getName()))
				Robolectric.buildService(MqttMessageService.class, started).create().startCommand(0, 1);
		// Tests publish only after both clients report a connection.
		waitFor(() -> app.getMqttClient().isConnected() && app.getMqttEASYPLUGClient().isConnected());
	}

	/**
	 * Inflates each grid item afresh through the adapter, with no view to recycle, and returns the
	 * clickable part of the first one whose name text matches; no match throws, which fails the
	 * test.
	 */
	private SensorListItemAbstract row(String name) {
		GridView grid = (GridView) main.findViewById(R.id.sensor_item_list);
		for (int i = 0; i < grid.getCount(); i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			if (((TextView) view.findViewById(R.id.sensor_row_name)).getText().toString().equals(name))
				return (SensorListItemAbstract) view.findViewById(R.id.sensor_row_main);
		}
		throw new AssertionError(name + " not listed");
	}

	private void openSensors() throws Exception {
		// Set before openMain, which creates MainActivity.
		app.mFirstNeconHome = false;
		openMain();
		main.displayView(MainActivity.MENU_SENSOR);
		// The backend station starts with four sensors; the removal and setup tests check for
		// three and five against this count.
		waitFor(() -> main.findViewById(R.id.sensor_item_list) != null && ((GridView) main.findViewById(R.id.sensor_item_list)).getCount() == 4);
	}

	@Test
	public void thePlugIsSwitchedThroughTheBrokerAndShowsItsPower() throws Exception {
		openSensors();
		row("Desk plug").performClick();
		// A click only records the settings intent; the screen is built from it here, through
		// create, start and resume.
		SensorSettingSmartPlugActivity screen = Robolectric.buildActivity(SensorSettingSmartPlugActivity.class, waitForStarted(main)).setup().get();
		View power = screen.findViewById(R.id.power);
		// Opening the screen must send the plug a frame starting "0200105", and 12.5 must then
		// appear as the power reading.
		waitFor(() -> plug.received.stream().anyMatch(frame -> frame.startsWith("0200105")));
		waitFor(() -> ((TextView) screen.findViewById(R.id.realText1)).getText().toString().contains("12.5"));

		// Each click flips the plug's on flag and the button's tag between "1" and "0", so two
		// clicks end where the test started.
		power.performClick();
		waitFor(() -> plug.on);
		waitFor(() -> "1".equals(power.getTag()));
		power.performClick();
		waitFor(() -> !plug.on && "0".equals(power.getTag()));

		// The backend row's "now" field is changed before the refresh, and the refresh must still
		// end with its dialog closed.
		backend.sensor("1001", "0000000000ab", "A1B2C3D4E5F6").put("now", "");
		screen.findViewById(R.id.refresh).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPlugIsRemovedThroughTheBroker() throws Exception {
		openSensors();
		// In the long-click menu, item 1 is removal and OK confirms it.
		row("Desk plug").performLongClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// Removal must reach the plug as a frame starting "0300102", delete the backend row and
		// shrink the list from four rows to three.
		waitFor(() -> plug.received.stream().anyMatch(frame -> frame.startsWith("0300102")));
		waitFor(() -> backend.sensor("1001", "0000000000ab", "A1B2C3D4E5F6") == null);
		waitFor(() -> ((GridView) main.findViewById(R.id.sensor_item_list)).getCount() == 3);
	}

	@Test
	public void aHubMessageOverTheBrokerReachesTheHome() throws Exception {
		// Only this test joins the hub to the broker.
		hub.joinBroker(BROKER);
		openMain();
		TextView state = (TextView) main.findViewById(R.id.home_security_state);
		waitFor(() -> main.getString(R.string.security_mode_on).equals(state.getText().toString()));
		// disconnectNecon runs before the hub sends, so the off state below is expected from the
		// broker message.
		app.disconnectNecon();
		// The app's subscription settles in its own time; until then the hub's message is lost.
		long[] sent = { 0 };
		// The command is resent at most once a second until the label reads off; sent starts at 0,
		// so the first check sends at once, and a check 400 ms after a send skips. It is an array
		// because a lambda can only capture effectively final locals.
		waitFor(() -> {
			if (System.currentTimeMillis() - sent[0] > 1000) {
				sent[0] = System.currentTimeMillis();
				hub.command("SO|1001");
			}
			return main.getString(R.string.security_mode_off).equals(state.getText().toString());
		});
		// The change also has to reach the backend's station record.
		assertEquals("off", backend.station("1001", "0000000000ab").getString("secu_mode"));
	}

	@Test
	public void aWifiPlugIsSetUpThroughItsHotspotAndThenListedAndSwitched() throws Exception {
		// A second plug that listens for setup on port 7001 and is on the broker; the finally
		// block stops it even when an assertion fails.
		SmartPlug newPlug = new SmartPlug("B1B2B3B4B5B6", backend).listenForSetup(7001).connect(BROKER);
		try {
			// The loopback address is where newPlug listens, in this same process.
			app.prefs().put("debug_hub_ip", "127.0.0.1");
			Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
					.setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
			openSensors();
			Shadows.shadowOf(main).clickMenuItem(R.id.menu_sensor_pairing);
			android.widget.PopupWindow select = Shadows.shadowOf(app).getLatestPopupWindow();
			GridView types = (GridView) select.getContentView().findViewById(R.id.grid);
			// Type index 4 in the selection grid is picked and confirmed; idle lets the help popup
			// show.
			types.getAdapter().getView(4, null, types).findViewById(R.id.llt_sensor_root).performClick();
			select.getContentView().findViewById(R.id.confirm).performClick();
			idle();
			View help = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
			help.findViewById(R.id.btn_smartplug_confirm).performClick();

			// Two scan results, the plug's hotspot named after the start of its id and the home
			// network, sharing BSSID and security; the broadcast makes the app read them, and idle
			// delivers it.
			android.net.wifi.ScanResult hotspot = new android.net.wifi.ScanResult(), home = new android.net.wifi.ScanResult();
			hotspot.SSID = "EASY_B1B2";
			home.SSID = "HomeNet";
			hotspot.BSSID = home.BSSID = "00:11:22:33:44:55";
			hotspot.capabilities = home.capabilities = "[WPA2-PSK]";
			Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE))
					.setScanResults(java.util.Arrays.asList(hotspot, home));
			app.sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			idle();
			((android.widget.EditText) help.findViewById(R.id.passwd)).setText("secret");
			// The second confirm goes with the home network chosen and the typed password.
			help.findViewById(R.id.btn_smartplug_confirm).performClick();
			// Advances the paused main looper's clock by two seconds, so work posted with a delay
			// up to that runs.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			// The setup frame carries the chosen network, its password and the station id, among
			// other fields.
			waitFor(() -> newPlug.received.contains("ES|HomeNet|secret|3e9|04|0000000000ab"));
			// Waits for a third popup, neither the selection nor the help, that has a confirm
			// button; confirming it lists the new plug as a fifth row.
			waitFor(() -> Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm) != null
					&& Shadows.shadowOf(app).getLatestPopupWindow().getContentView() != help && Shadows.shadowOf(app).getLatestPopupWindow() != select);
			Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
			waitFor(() -> ((GridView) main.findViewById(R.id.sensor_item_list)).getCount() == 5);

			// The new plug is listed as "Sensor 2001", and its power button must switch it on.
			row("Sensor 2001").performClick();
			SensorSettingSmartPlugActivity screen = Robolectric.buildActivity(SensorSettingSmartPlugActivity.class, waitForStarted(main)).setup().get();
			screen.findViewById(R.id.power).performClick();
			waitFor(() -> newPlug.on);
		} finally {
			newPlug.stop();
		}
	}
}
