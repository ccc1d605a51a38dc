/*
 * Base class for MQTT-driven sensors that keeps the sensor and user ids, the publish topic and a
 * reply timeout. Subclasses call StartTimer before publishing a command. If no broadcast reaches
 * onReceive within 5 seconds, the listener's OverTime runs; any received broadcast cancels the
 * timer.
 */
package com.teltevex.necon.sensor.mqtt;

import android.content.Context;
import android.content.Intent;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.sensor.MQTTBroadcaastReceiver;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SensorMQTTEngine extends MQTTBroadcaastReceiver {

    protected final String AES_KEY = "AES_KEY_PLACEHOLDER";
    /**
     * The constructor appends the sensor id, giving EASYPLUG/<SensorID>/.
     */
    protected String pubTopic = "EASYPLUG/";

    protected String SensorID;
    protected String mUID;
    protected String mSID;
    protected Context context;
    protected ISensorMQTTEngine imqtt;

    protected ApplicationClass app;


    private Timer timer;
    private TimerTask task;
    private MQTTBroadcaastReceiver receiver;

    public SensorMQTTEngine(Context context, ISensorMQTTEngine imqtt, String SensorID, String UID, String SID) {
        this.SensorID = SensorID;
        this.mUID = UID;
        this.pubTopic += SensorID + "/";
        this.context = context;
        this.imqtt = imqtt;
        this.app = (ApplicationClass) context.getApplicationContext();
        this.mSID = SID;
    }

    public SensorMQTTEngine(Context context, String SensorID, String UID, String SID) {
        this.SensorID = SensorID;
        this.mUID = UID;
        this.pubTopic += SensorID + "/";
        this.context = context;
        // This constructor requires the context itself to implement ISensorMQTTEngine, or the cast
        // throws ClassCastException.
        this.imqtt = (ISensorMQTTEngine) context;
        this.app = (ApplicationClass) context.getApplicationContext();
        this.mSID = SID;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StopTimer();
    }

    /**
     * Renders a decimal string as lowercase hex, left-padded with zeros to length; for example,
     * ("255", 8) gives 000000ff. Longer results are not cut, and non-numeric input returns an
     * empty string.
     */
    protected static String decToHex(String temp, int length) {
        try {
            temp = Integer.toHexString(Integer.valueOf(temp));
            if (temp.length() == 1)
                temp = "0" + temp;
        } catch (Exception e) {
            return "";
        }
        int count = length - temp.length();
        for (int i = 0; i < count; i++) {
            temp = "0" + temp;
        }
        return temp;
    }

    protected void StartTimer() {
        // Cancelling first means only the most recent command's 5-second deadline can fire.
        StopTimer();
        task = null;

        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's own thread, not on the caller's thread.
                imqtt.OverTime();
            }
        };
        timer.schedule(task, 1000 * 5);
    }

    protected void StopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        task = null;
    }
}
