/*
 * Listener contract with a no-argument Scanning call and a ScanEnd call that receives a list of
 * WifiData.
 */
package com.teltevex.necon.sensor;

import java.util.List;

public interface IWifiReceiver {
    public void Scanning();
    public void ScanEnd(List<WifiData> list);
}
