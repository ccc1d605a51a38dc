/*
 * Operations on one smart plug: broadcast registration, MQTT topic subscription, and the on/off,
 * state and removal commands.
 */
package com.teltevex.necon.sensor.mqtt;

public interface ISensorPlug {
    public void RegisterReceive();
    public void UnRegisterReceive();
    public void SubscribeMQTT();
    public void UnSubscribeMQTT();
    public void PlugOnoff(boolean isOn) throws Exception;
    public void PlugState()throws Exception;
    public void PlugRemove()throws Exception;
}
