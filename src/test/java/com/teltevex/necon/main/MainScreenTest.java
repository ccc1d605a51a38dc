/*
 * Checks the main activity from its first load. It covers the station list and hub link after
 * sign-in, the drawer when the user has no station, and a login started with third-party extras.
 * That login's device is then linked from the station menu and opened from its button. Each test
 * sets up its own state, either by clearing the station list or by starting from LoginActivity.
 */
package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.login.LoginActivity;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.watchcop.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends BackendTestBase {

	@Test
	public void stationListLoadsAndConnectsToTheHub() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class);

		// The manager holds one station for 1001 once loading is done, and the hub's first message
		// follows.
		waitFor(() -> app.neconManager().getNeconLength("1001") == 1);
		waitFor(() -> hub.received.contains("EC|1"));
		// After loading, the station's id is stored as the latest one.
		assertEquals("0000000000ab", app.prefs().get("latest_necon_sid"));
		assertTrue(app.isConnected());
		ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
		assertEquals("Home", ((DrawerItem) drawer.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void drawerListsTheProductsEntriesAndGatesWithoutAStation() throws Exception {
		// Empties the user's stations before sign-in, so the main view opens on the add button.
		backend.users().getJSONObject(0).put("stations", new JSONArray());
		signIn();
		MainActivity main = start(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.necon_btn_add) != null);

		ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
		// With no station the drawer has nine rows. Row 4 is the remote entry, and tapping it
		// opens the dialog that asks to register a station first.
		assertEquals(9, drawer.getAdapter().getCount());
		assertEquals(main.getString(R.string.remote), ((DrawerItem) drawer.getAdapter().getItem(4)).getTitle());
		drawer.performItemClick(null, 4, 4);
		waitForDialog(main.getString(R.string.after_registering_the_necon));
	}

	@Test
	public void aSpeakerHandedToTheLoginIsLinkedFromTheStationMenuAndItsButtonOpensItsApp() throws Exception {
		// The login screen gets the third-party extras plus the id and password. Tapping login
		// starts the main activity, which is built from that started intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
				.putExtra("thirdparty", SettingNeconGuideExtraDeviceActivity.EXTER_Clova).putExtra("type", "clova-7")
				.putExtra("id", "tester1").putExtra("pw", "test1234")).setup().get();
		login.findViewById(R.id.login_btn_login).performClick();
		app.mFirstNeconHome = false;
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup();
		MainActivity main = screen.get();
		waitFor(() -> hub.received.contains("EC|1") && main.findViewById(R.id.necon_list_item) != null);
		// The link button stays hidden until a device is linked to the station.
		assertEquals(View.GONE, main.findViewById(R.id.main_regist_dispatch).getVisibility());

		main.findViewById(R.id.necon_list_item).performLongClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
		// The add row is second from the end of the station menu, so its index is counted from the
		// list size.
		int row = rows.getCount() - 2;
		View add = rows.getAdapter().getView(row, null, rows);
		assertEquals(main.getString(R.string.extra_device_clova_register_add), ((TextView) add.findViewById(R.id.dialog_common_list_item_text)).getText().toString());
		rows.performItemClick(add, row, row);
		waitForDialog(main.getString(R.string.extra_device_clova_register_ok)).findViewById(R.id.dialog_common_ok).performClick();
		// The confirm dialog's OK stores the type passed to the login under the station's
		// extra_device record.
		assertEquals("clova-7", backend.station("1001", "0000000000ab").getJSONObject("extra_device").getString("clova"));

		// Pausing and resuming shows the link button. Its click starts an intent whose data string
		// ends with the package the test names.
		screen.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_regist_dispatch).getVisibility());
		main.findViewById(R.id.main_regist_dispatch).performClick();
		assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().endsWith("com.naver.nozzle"));
	}
}
