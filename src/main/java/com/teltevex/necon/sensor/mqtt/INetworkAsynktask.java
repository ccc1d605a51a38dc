/*
 * Callbacks NetworkAsynktask makes at start, while scanning, on timeout and on a successful end.
 */
package com.teltevex.necon.sensor.mqtt;

public interface INetworkAsynktask {
    public void StartTask();
    public void Scanning();
    public void OverTimer();
    public void StopedTask();
}
