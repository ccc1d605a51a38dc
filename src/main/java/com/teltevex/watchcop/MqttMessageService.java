/*
 * Exposes the shared MQTT message service unchanged under this app's package.
 */
package com.teltevex.watchcop;

public class MqttMessageService extends com.teltevex.necon.util.mqtt.MqttMessageService {
}
