/*
 * Listener for plug replies, the start of a send and the reply timeout.
 */
package com.teltevex.necon.sensor.mqtt;

public interface ISensorMQTTEngine {
    public void ReceivedData(PlugMQTTDAO dao, SensorPlug plug);
    public void OverTime();
    public void SendStart();
}
