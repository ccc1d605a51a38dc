/*
 * Holds MQTT topic prefixes and connection settings as static strings for other code to read.
 */
package com.teltevex.necon.util.mqtt;

public class ConstantsMQTT {

    public static final String PUBLISH_TOPIC= "/A2N/";
    public static final String SUBSCRIBE_TOPIC = "/N2A/";

    /**
     * Not final, so it can be assigned at runtime; it starts empty.
     */
    public static String MQTT_BROKER_URL = "";
    public static String CLIENT_ID = "UDID";

    public static final String SUBSCRIBE_PLUG_TOPIC = "EASYPLUG/";
    public static final String PUBLISH_PLUG_TOPIC = "EASYPLUG/";

}
