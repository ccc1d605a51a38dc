/*
 * Walks the add-station wizard against a second Hub built with 7001 and the new station id. It
 * fakes Wi-Fi scan results with the hub's hotspot and a home network, picks both, enters the home
 * password and reports that the phone joined the hotspot. The first test follows the hub's join
 * message, the backend registration, the phone's return to the home network and the final result
 * page. The second sets the hub's result to 07 and expects a mismatch dialog with no station
 * stored. newHub creates the hub before each test and stopNewHub stops it after.
 */
package com.teltevex.necon.necon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

import standin.Hub;

public class RegisterHubTest extends BackendTestBase {

	/** The phone joins a network: its name, then the connectivity broadcast. */
	private void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setSSID(ssid);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private Hub newHub;

	/** Opens the wizard and goes as far as the home network's password, then the hub's hotspot. */
	@Before
	public void newHub() throws Exception {
		signIn();
		newHub = new Hub(7001, "0000000000cd", backend);
	}

	private NeconRegistAP0Activity toTheHub() throws Exception {
		app.prefs().put("debug_hub_ip", "127.0.0.1");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Two scan results: an open hotspot named after the new station id and a WPA2 home
		// network. The wizard's list pages below are each tapped at row 0.
		Shadows.shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("NECON_0000000000cd", "00:00:00:00:00:01", "[ESS]", -50, 2437),
				ShadowScanResult.newInstance("HomeWiFi", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		app.mFirstNeconHome = false;
		com.teltevex.watchcop.MainActivity main = start(com.teltevex.watchcop.MainActivity.class);
		waitFor(() -> main.findViewById(R.id.necon_list_item) != null);
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_necon_add);
		NeconRegistAP0Activity regist = Robolectric.buildActivity(NeconRegistAP0Activity.class, waitForStarted(main)).setup().get();
		regist.findViewById(R.id.necon_regist_ap_2_yes).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The scan-results broadcast fills the network list on the following page.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		tap((ListView) regist.findViewById(R.id.necon_regist_ap_3_list), 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		tap((ListView) regist.findViewById(R.id.necon_regist_ap_4_list), 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_edittext)).setText("homepass1");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// Joining the hotspot's SSID is what lets the wizard move on to talk to the new hub.
		joined("\"NECON_0000000000cd\"");
		return regist;
	}

	@After
	public void stopNewHub() throws Exception {
		newHub.stop();
	}

	@Test
	public void aNewHubJoinsTheHomeNetworkAndIsRegistered() throws Exception {
		final NeconRegistAP0Activity regist = toTheHub();

		// The hub must receive the home network's name, its password and 1001 in one message
		// before the station is expected in the backend.
		waitFor(() -> newHub.received.contains("WC|HomeWiFi|homepass1|1001|3e9"));
		waitFor(() -> backend.station("1001", "0000000000cd") != null);
		waitFor(() -> !app.isConnected());
		// Joining a network other than home must leave the pager on the same page.
		int page = ((android.support.v4.view.ViewPager) regist.findViewById(R.id.necon_regist_auto_pager)).getCurrentItem();
		joined("\"OtherWiFi\"");
		assertEquals(page, ((android.support.v4.view.ViewPager) regist.findViewById(R.id.necon_regist_auto_pager)).getCurrentItem());
		joined("\"HomeWiFi\"");
		// Advances the looper 13 seconds past any delayed steps after rejoining the home network.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		waitFor(() -> regist.findViewById(R.id.necon_regist_ap_7_next) != null
				&& regist.getString(R.string.necon_install_result_green).equals(((TextView) regist.findViewById(R.id.necon_regist_ap_7_title)).getText().toString()));
		regist.findViewById(R.id.necon_regist_ap_7_next).performClick();

		assertTrue(regist.isFinishing());
		// The finished wizard ends with result code 0.
		assertEquals(0, Shadows.shadowOf(regist).getResultCode());
	}

	@Test
	public void aHubThatRefusesTheNetworkIsShownAsAFailure() throws Exception {
		// With result 07 set before the walk, the wizard shows the mismatch dialog and the backend
		// holds no new station.
		newHub.result = "07";
		NeconRegistAP0Activity regist = toTheHub();

		waitForDialog(regist.getString(R.string.sensor_pairing_miss_match));
		assertEquals(null, backend.station("1001", "0000000000cd"));
	}
}
