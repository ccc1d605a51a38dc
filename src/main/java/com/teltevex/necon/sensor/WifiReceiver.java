/*
 * Wraps the system Wi-Fi service to run access-point scans and report them to an IWifiReceiver
 * listener. StartScan registers this receiver for scan-result and network-state broadcasts and
 * then triggers a scan. Each scan-result broadcast is turned into a list of WifiData by searchWifi
 * and handed to ScanEnd. setIwr must be called before any scan method, and StopScan unregisters
 * the receiver.
 */
package com.teltevex.necon.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    private Context context;
    private WifiManager mainWifi;
    private IWifiReceiver iwr;

    public WifiReceiver(Context context) {
        this.context = context;
        mainWifi = (WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void StartScan() {
        iwr.Scanning();

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registration happens only here, so ReStartScan depends on StartScan having run and
        // StopScan not having been called yet.
        context.registerReceiver(this, intentFilter);
        mainWifi.startScan();
    }

    public void ReStartScan() {
        iwr.Scanning();
        mainWifi.startScan();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            searchWifi();
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Network-state changes are not handled here but are re-broadcast under an app-level
            // action for other receivers.
            this.context.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
        }
    }

    private void searchWifi() {
        List<WifiData> list = new ArrayList<WifiData>();
        List<ScanResult> results = mainWifi.getScanResults();
        int size = results.size();

        for (int i = 0; i < size; i++) {
            String ssid = results.get(i).SSID;
            String mac = results.get(i).BSSID;
            String capabilities = results.get(i).capabilities;

            WifiData wifiData;
            // Networks with a null or empty SSID are dropped, so the list given to ScanEnd may be
            // shorter than the scan results, or empty.
            if (ssid != null && !ssid.isEmpty()) {
                wifiData = new WifiData(ssid, mac, "", capabilities);
                list.add(wifiData);
            }
        }
        iwr.ScanEnd(list);
    }

    public void StopScan() {
        context.unregisterReceiver(this);
    }

    public String getNowWifiSSID()
    {
        WifiInfo wi = mainWifi.getConnectionInfo();

        // The platform may report the SSID wrapped in double quotes; removing them turns "Home"
        // into Home.
        return wi.getSSID().replace("\"","");
    }

    public void setIwr(IWifiReceiver iwr) {
        this.iwr = iwr;
    }
}
