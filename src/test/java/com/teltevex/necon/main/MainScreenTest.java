package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.watchcop.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;

public class MainScreenTest extends BackendTestBase {

	@Test
	public void stationListLoadsAndConnectsToTheHub() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class);

		waitFor(() -> app.neconManager().getNeconLength("1001") == 1);
		waitFor(() -> hub.received.contains("EC|1"));
		assertEquals("0000000000ab", app.prefs().get("latest_necon_sid"));
		assertTrue(app.isConnected());
		ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
		assertEquals("Home", ((DrawerItem) drawer.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void drawerListsTheProductsEntriesAndGatesWithoutAStation() throws Exception {
		backend.users().getJSONObject(0).put("stations", new JSONArray());
		signIn();
		MainActivity main = start(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.necon_btn_add) != null);

		ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
		assertEquals(9, drawer.getAdapter().getCount());
		assertEquals(main.getString(R.string.remote), ((DrawerItem) drawer.getAdapter().getItem(4)).getTitle());
		drawer.performItemClick(null, 4, 4);
		waitForDialog(main.getString(R.string.after_registering_the_necon));
	}

	@Test
	public void linkedDeviceButtonOpensTheSpeakerApp() throws Exception {
		signIn();
		app.prefs().put("latest_necon_sid", "0000000000ab");
		app.prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_LINK + "0000000000ab", app.getString(R.string.extra_device_giga_genie));
		MainActivity main = start(MainActivity.class);

		assertEquals(View.VISIBLE, main.findViewById(R.id.main_regist_dispatch).getVisibility());
		main.findViewById(R.id.main_regist_dispatch).performClick();
		assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().endsWith("com.kt.gigagenie.mobile"));
	}
}
