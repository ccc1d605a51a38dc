/*
 * Wraps WifiManager and ConnectivityManager for hub setup: turning Wi-Fi on, scanning, joining a
 * network by name and password, forgetting saved networks, and reading the current network's
 * gateway address. Joining adds a new configuration and switches to it straight away; callers
 * learn the outcome only later, through isWIFIConnected and isOnline.
 */
package com.teltevex.necon.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.teltevex.necon.ApplicationClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi as the hub registration uses it: scans, joining the hub's hotspot and the
 * home network, and the hotspot's address.
 */
public class NeconWifi {
	private final Context mContext;
	private final WifiManager mWifiManager;

	public NeconWifi(Context context) {
		mContext = context;
		// Gets the service from the application context.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void setEnableWIFI() {
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public ArrayList<ScanResult> getScanResult() {
		List<ScanResult> results = mWifiManager.getScanResults();
		// Returns a copy, which is empty when the system gives null, so callers may change it
		// freely.
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}

	/**
	 * The address of the hotspot the phone is on: the debug setting when one is stored, else the
	 * network's gateway.
	 */
	public String getHostIP() {
		String ip = ApplicationClass.getInstance().prefs().get("debug_hub_ip");
		if (!TextUtils.isEmpty(ip))
			return ip;
		int gateway = mWifiManager.getDhcpInfo().gateway;
		// DhcpInfo stores the first octet in the low byte, so 0x0101A8C0 gives 192.168.1.1.
		return (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
	}

	public void connectSelectWifi(ScanResult result, String password) {
		connectSelectWifi(result.SSID, result.capabilities, password);
	}

	public void connectSelectWifi(String ssid, String capabilities, String password) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and the key in double quotes.
		config.SSID = "\"" + ssid + "\"";
		// Any mention of WPA in the capabilities means a pre-shared key. Anything else, null
		// included, is joined as an open network and the password is not used.
		if (capabilities != null && (capabilities.contains("WPA") || capabilities.toLowerCase().contains("wpa")))
			config.preSharedKey = "\"" + password + "\"";
		else
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int id = mWifiManager.addNetwork(config);
		// disconnect, then enableNetwork with true to turn the other networks off, then reconnect
		// moves the phone onto the new network.
		mWifiManager.disconnect();
		mWifiManager.enableNetwork(id, true);
		mWifiManager.reconnect();
	}

	/**
	 * Forgets the saved networks whose name holds the given text.
	 */
	public void removeSpecificWifi(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null)
			return;
		for (WifiConfiguration config : configs) {
			// This is a substring match, so "HUB" also removes "HUB_2" and "MYHUB".
			if (config.SSID != null && config.SSID.contains(ssid))
				mWifiManager.removeNetwork(config.networkId);
		}
	}

	public boolean isWIFIConnected() {
		NetworkInfo info = network();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isOnline() {
		NetworkInfo info = network();
		return info != null && info.isConnected();
	}

	private NetworkInfo network() {
		return ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
