/*
 * Tests the station row's long-press menu in the main activity. It covers rename, information,
 * upgrade, delete through the hub or straight to the server, and the extra-device screen, plus the
 * exit on back. openStationList waits for the hub's first message and the station row before each
 * test. stationMenu opens the menu and taps a row by index, so the tests depend on the menu's row
 * order.
 */
package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.watchcop.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class StationTest extends BackendTestBase {
	private MainActivity main;

	@Before
	public void openStationList() throws Exception {
		signIn();
		app.mFirstNeconHome = false;
		main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1") && main.findViewById(R.id.necon_list_item) != null);
	}

	/** Long-presses the station and picks the menu row. */
	private void stationMenu(int row) throws Exception {
		main.findViewById(R.id.necon_list_item).performLongClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
		// The row view is built from the adapter and passed with its index, as a real tap would
		// pass it.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	@Test
	public void renameReachesTheServerTheTitleAndTheDrawer() throws Exception {
		stationMenu(0);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.dialog_common_edittext)).setText("Living room");
		rename.findViewById(R.id.dialog_common_ok).performClick();

		waitFor(() -> "Living room".equals(backend.station("1001", "0000000000ab").getString("name")));
		// The action bar title only has to start with the new name. The drawer's first row must
		// match it exactly.
		waitFor(() -> main.getActionBar().getTitle().toString().startsWith("Living room"));
		ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
		assertEquals("Living room", ((DrawerItem) drawer.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void upgradeOpensTheVersionScreenOnceTheHubAnswers() throws Exception {
		// Marks the station as upgradable in the backend. Back followed by cancel keeps the
		// activity open, and the wait below checks that the reloaded station carries the flag.
		backend.users().getJSONObject(0).getJSONArray("stations").getJSONObject(0).put("isupgrade", "1");
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_cancel).performClick();
		waitFor(() -> "1".equals(app.neconManager().getFirstNecon("1001").getIsUpgrade()) && main.findViewById(R.id.necon_list_item) != null);
		// Clears earlier started intents so the check below sees only the one the menu opens.
		Shadows.shadowOf(main).clearNextStartedActivities();
		// With the flag set, row 1 opens the version screen. Without it, row 1 shows the
		// information dialog, as the next test checks.
		stationMenu(1);

		waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(main.getString(R.string.activity_setting_Version_Info), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void informationShowsTheStation() throws Exception {
		stationMenu(1);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_description)).getText().toString()
				.contains("ID : 0000000000ab"));
	}

	@Test
	public void deleteGoesThroughTheHub() throws Exception {
		stationMenu(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();

		waitFor(() -> hub.received.contains("DS|1001"));
		waitFor(() -> app.neconManager().getNeconLength("1001") == 0 && main.findViewById(R.id.necon_btn_add) != null);
		// Deleting through the hub also removes the station from the backend, and the main view
		// falls back to the add button.
		assertEquals(null, backend.station("1001", "0000000000ab"));
	}

	@Test
	public void deleteGoesToTheServerWhenTheHubIsAway() throws Exception {
		// Disconnects and stops the hub, so the delete has to take the server path.
		app.disconnectNecon();
		hub.stop();
		stationMenu(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();

		waitFor(() -> backend.station("1001", "0000000000ab") == null);
		waitFor(() -> app.neconManager().getNeconLength("1001") == 0);
	}

	@Test
	public void extraDeviceScreenOpensFromTheMenuAndTurnsTheLinkOff() throws Exception {
		stationMenu(3);

		assertEquals(SettingNeconGuideExtraDeviceActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The extra-device screen is started again by the test itself. Its name shows the default
		// device label.
		SettingNeconGuideExtraDeviceActivity screen = start(SettingNeconGuideExtraDeviceActivity.class);
		assertEquals(app.getString(R.string.extra_device_giga_genie), ((TextView) screen.findViewById(R.id.setting_extra_device_name)).getText().toString());
		screen.findViewById(R.id.setting_extra_device_disable).performClick();
		// Disabling stores the disabled label under the link key joined with the station id, and
		// greys out the button.
		assertEquals(app.getString(R.string.extra_device_link_disable),
				app.prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_LINK + "0000000000ab"));
		assertFalse(screen.findViewById(R.id.setting_extra_device_disable).isEnabled());
	}

	@Test
	public void backAsksThenDisconnectsAndCloses() throws Exception {
		main.onBackPressed();
		// OK on the exit dialog both finishes the activity and drops the hub link.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();

		assertTrue(main.isFinishing());
		assertFalse(app.isConnected());
	}
}
