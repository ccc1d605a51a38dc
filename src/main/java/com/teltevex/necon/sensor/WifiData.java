package com.teltevex.necon.sensor;

/**
 * One Wi-Fi network that a scan found.
 */
public class WifiData {
	public String SSID;
	public String BSSID;
	public String level;
	public String capabilities;

	public WifiData(String ssid, String bssid, String level, String capabilities) {
		SSID = ssid;
		BSSID = bssid;
		this.level = level;
		this.capabilities = capabilities;
	}
}
