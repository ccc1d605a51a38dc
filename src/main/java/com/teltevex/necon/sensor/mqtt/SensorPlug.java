/*
 * Drives one plug over MQTT. Each command is built as a text frame, encrypted with AES_KEY and
 * published to pubTopic, after the reply timer is armed and SendStart is called. Replies arrive as
 * broadcasts carrying topic and msg extras; onReceive decrypts them, reads the command code and
 * fixed-width fields, and passes a PlugMQTTDAO to ReceivedData. Removal has a second step: 1.5
 * seconds after publishing, RemovePlugSecondAction queries the server and reports rcode 0 as
 * success in the same way.
 */
package com.teltevex.necon.sensor.mqtt;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorPlug extends SensorMQTTEngine implements
        ISensorPlug {

    public SensorPlug(Context context, String SensorID, String UID, String SID) {
        super(context, SensorID, UID, SID);
    }

    public SensorPlug(Context context, ISensorMQTTEngine imqtt, String SensorID, String UID, String SID) {
        super(context, imqtt, SensorID, UID, SID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class stops the reply timer on every broadcast, including ones that yield no
        // callback below.
        super.onReceive(context, intent);

        // Persisted flag; when it is set, a broadcast without a topic and message starts the
        // removal instead.
        boolean isPlugRemoving = app.prefs().get("delete", false);

        String topic = intent.getStringExtra("topic");
        String msg = intent.getStringExtra("msg");

        if (topic != null && msg != null && !topic.isEmpty() && !msg.isEmpty()) {
            Log.i("TAG", "topic : " + topic);

            // 복호화
            String decrypt = Utils.decrypt2(msg, AES_KEY);
            if (decrypt == null) return;

            Log.i("TAG", "" + new String(decrypt.getBytes(), Charset.forName("UTF-8")));

            // After the frame markers are stripped and the text is uppercased, at least 7
            // characters are needed for the 3-character header and the 4-character command code.
            decrypt = decrypt.replace("@", "");
            decrypt = decrypt.replace(";", "");
            decrypt = decrypt.toUpperCase();
            if (decrypt.length() < 7) return;

            String header = decrypt.substring(0, 3);
            String cmd = decrypt.substring(3, 7);

            int resultCode = 0;
            String plugUniqueId;
            String power_status;
            String standby_mode;
            String standby_energy;
            String current_energy;
            String user_unique_id;
            // A frame too short for its offsets, or a non-numeric result code, throws inside this
            // block; the exception is ignored and no callback is made for that message.
            try {
                if (cmd.equals("0105")) {
                    // Characters 7 to 10 hold a decimal result code; only 0 yields plug data.
                    resultCode = Integer.parseInt(decrypt.substring(7, 11));

                    if (resultCode == 0) {
                        // Fixed offsets: a 12-character plug id, a 2-character power status, a
                        // 1-character standby mode, then two 8-character energy values, so the
                        // frame needs 42 characters.
                        plugUniqueId = decrypt.substring(11, 23);
                        power_status = decrypt.substring(23, 25);
                        standby_mode = decrypt.substring(25, 26);
                        standby_energy = decrypt.substring(26, 34);
                        current_energy = decrypt.substring(34, 42);
                        user_unique_id = "";

                        imqtt.ReceivedData(
                                new PlugMQTTDAO(plugUniqueId, power_status, standby_mode, standby_energy, current_energy, user_unique_id), this);
                    }
                } else if (cmd.equals("0104")) {
                    resultCode = Integer.parseInt(decrypt.substring(7, 11));

                    if (resultCode == 0) {

                        plugUniqueId = decrypt.substring(11, 23);
                        power_status = decrypt.substring(23, 25);
                        // The on/off reply carries an 8-character user id instead of standby and
                        // energy data.
                        user_unique_id = decrypt.substring(25, 33);

                        imqtt.ReceivedData(
                                new PlugMQTTDAO(plugUniqueId, power_status, user_unique_id), this);
                    }
                } else if (cmd.equals("0102")) {
                    //삭제 송신 성공.
                    resultCode = Integer.parseInt(decrypt.substring(7, 11));
                    // Removal reply: the flag alone tells whether the plug reported success.
                    if (resultCode != 0)
                        imqtt.ReceivedData(new PlugMQTTDAO(false), this);
                    else {
                        imqtt.ReceivedData(new PlugMQTTDAO(true), this);
                    }
                } else {
                    // Any other command code is reported as a failure.
                    imqtt.ReceivedData(new PlugMQTTDAO(false), this);

                }
            } catch (Exception e) {

            }
        } else if (isPlugRemoving) {

            try {
                // The flag is cleared only if PlugRemove returns normally, so a failed attempt is
                // retried on a later empty broadcast.
                PlugRemove();
                //안드로이드 어플에서 삭제 송신 시작.
                app.prefs().put("delete", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    // true = on
    // false = off
    @Override
    public void PlugOnoff(boolean onoff) throws Exception {
        // The timer is armed before SendStart and the publish, so either a received broadcast
        // stops it or OverTime fires after 5 seconds.
        StartTimer();
        imqtt.SendStart();

        if (onoff) {
            // Frame: header @022, command 0104, the sensor id, 01 for on or 02 for off, then the
            // user id as 8 hex digits; for example, user 255 becomes 000000FF after uppercasing.
            String original = "@022" + "0104" + SensorID + "01" + SensorPlug.decToHex(mUID, 8)
                    + ";";
            original = original.toUpperCase();
            Log.i("original ", original);
            String aesData = Utils.encrypt2(original, AES_KEY);
            app.getPahoEASYPLUGMqttClient().publishMessage(aesData.getBytes(), 0, this.pubTopic);
        } else {
            String original = "@022" + "0104" + SensorID + "02" + SensorPlug.decToHex(mUID, 8)
                    + ";";
            original = original.toUpperCase();
            Log.i("original ", original);
            String aesData = Utils.encrypt2(original, AES_KEY);
            app.getPahoEASYPLUGMqttClient().publishMessage(aesData.getBytes(), 0, this.pubTopic);
        }
    }

    @Override
    public void PlugRemove() throws Exception {
        StartTimer();
        imqtt.SendStart();

        // The removal frame carries the session id between the sensor id and the user id, under
        // command 0102.
        String original = "@030" + "0102" + SensorID + mSID + SensorPlug.decToHex(mUID, 8) + ";";
        original = original.toUpperCase();
        Log.i("original ", original);
        String aesData = Utils.encrypt2(original, AES_KEY);
        app.getPahoEASYPLUGMqttClient().publishMessage(aesData.getBytes(), 0, this.pubTopic);

        // new Handler() binds to the calling thread's Looper, so PlugRemove must run on a thread
        // that has one, such as the main thread.
        Handler mHandler = new Handler();

        // The server check runs 1.5 seconds after publishing, whether or not an MQTT reply has
        // arrived.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                RemovePlugSecondAction();
            }
        }, 1500);
    }

    @Override
    public void UnRegisterReceive() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            context.unregisterReceiver(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void RegisterReceive() {
        try {
            IntentFilter mfilter = new IntentFilter();
            // Only this application-level action is received; its extras supply the topic and
            // message read in onReceive.
            mfilter.addAction("com.teltevex.application.MQTT.SEND_BROAD_CAST");
            context.registerReceiver(this, mfilter);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void SubscribeMQTT(){
        // Subscribes under SERVER_SUB, a different topic from pubTopic, where commands are
        // published.
        app.mqttEASYPLUGSubscribeTopic("EASYPLUG/SERVER_SUB/" + SensorID + "/");
    }

    @Override
    public void UnSubscribeMQTT() {
        app.mqttEASYPLUGUnSubscribeTopic("EASYPLUG/SERVER_SUB/" + SensorID + "/");
    }

    @Override
    public void PlugState() throws Exception {
        StartTimer();
        imqtt.SendStart();

        // State query frame: @020, command 0105, the sensor id and the user hex; onReceive parses
        // 0105 frames into a full PlugMQTTDAO.
        String original = "@020" + "0105" + SensorID + SensorPlug.decToHex(mUID, 8) + ";";
        original = original.toUpperCase();
        Log.i("original ", original);
        String aesData = Utils.encrypt2(original, AES_KEY);
        app.getPahoEASYPLUGMqttClient().publishMessage(aesData.getBytes(), 0, this.pubTopic);
    }

    public void RemovePlugSecondAction() {
        String url = app.serverURL()
                + "get_is_delete_sensor.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A server answer ends the removal wait, so OverTime is not raised
                        // afterwards unless another command restarts the timer.
                        StopTimer();

                        String rcode;

                        MLog.d(response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            rcode = jo.getString("rcode");
                            // rcode 0 counts as confirmed deletion; other codes and unparsable
                            // JSON are reported as failure.
                            if (rcode.equals("0"))// success
                            {
                                imqtt.ReceivedData(new PlugMQTTDAO(true), SensorPlug.this);
                            }
                            else imqtt.ReceivedData(new PlugMQTTDAO(false), SensorPlug.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            imqtt.ReceivedData(new PlugMQTTDAO(false), SensorPlug.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the timer is stopped and the error is logged;
                // ReceivedData is not called.
                StopTimer();
                MLog.d("Check Customer Auth Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                String buyerCode = context.getString(R.string.buyer_code);
                // The session and sensor ids are encrypted with the application key into the
                // single p field.
                String strParam = String.format(Locale.US,
                        "sid=%s&sensor_id=%s",
                        mSID, SensorID);

                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(strParam, app.encryptKey()));

                return params;
            }
        };

        app.addToRequestQueue(request, "get_is_delete_sensor.php");
    }
}
