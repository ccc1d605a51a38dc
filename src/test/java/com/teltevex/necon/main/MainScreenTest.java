package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.watchcop.MainActivity;

import org.junit.Test;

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
}
