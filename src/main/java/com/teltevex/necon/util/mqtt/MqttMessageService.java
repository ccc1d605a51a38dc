/*
 * Runs as a started Android service that attaches receive callbacks to two MQTT clients held by
 * the application object: the main client and the plug client. Both callbacks pass every arriving
 * payload to the native decryptMQTT. On a lost connection they report the disconnect to the
 * application, and on each completed connect they ask it to subscribe topics. Only the plug
 * client's messages are re-broadcast inside the app, and only for plug topics. The callbacks read
 * mApp, which is assigned in onStartCommand, so they rely on the service having been started
 * before any callback fires.
 */
package com.teltevex.necon.util.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.MLog;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * <pre>
 *       ClassName : MqttMessageService
 *         Comment : MQTT 메시지 수신서비스
 *                   플러그 메시지 수신 시 broadcast
 * </pre>
 */
public class MqttMessageService extends Service {
    private static final String TAG = "MqttMessageService";
    //서비스 컨텍스트
    private Context context;
    //MQTT 메시지 수신용 클라이언트
    private PahoMqttClient pahoMqttClient;
    //MQTT 연결 성공한 클라이언트
    private MqttAndroidClient mqttAndroidClient;
    //MQTT 플러그 연결 성공한 클라이언트
    private MqttAndroidClient mqttEASYPLUGAndroidClient;
    /**
     * Set in onStartCommand rather than onCreate, and every callback below dereferences it.
     */
    private ApplicationClass mApp;

    public MqttMessageService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "==> MqttMessageService " + getPackageName());
        context = this;

        // Both clients come from the application object, so this service only attaches callbacks
        // and does not connect them itself.
        mqttAndroidClient = ((ApplicationClass)getApplicationContext()).getMqttClient();
        mqttEASYPLUGAndroidClient = ((ApplicationClass)getApplicationContext()).getMqttEASYPLUGClient();

        try {
            // The plug client may be absent, so its callback is installed only when it is
            // non-null.
            if (mqttEASYPLUGAndroidClient != null) mqttEASYPLUGAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    MLog.w("==> connectComplete");
                    // Fires on the first connect and on every reconnect, because the reconnect
                    // flag is ignored, so topics are subscribed again each time.
                    mApp.mqttSubscribeTopic();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    MLog.w("==> connectionLost");
                    // Clears the application's connection flag, then reports the disconnect
                    // through onConnected(false).
                    mApp.setMQTTConnectState(false);
                    mApp.onConnected(false);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.w(TAG, "==> 받은메시지 messageArrived topic : " + topic + " msg : " + message.toString());
                    String msg = message.toString();

                    // Decryption runs for every topic, before the plug filter below.
                    mApp.neconJNI().decryptMQTT(msg);
                    // 플러그 토픽 메시지만 broadcast
                    if (topic != null && !topic.contains(ConstantsMQTT.SUBSCRIBE_TOPIC) && topic.contains("EASYPLUG")) {
                        Intent intent = new Intent("com.teltevex.application.MQTT.SEND_BROAD_CAST");
                        intent.putExtra("topic", topic);
                        intent.putExtra("msg", msg);
                        // Limiting the intent to this package means only receivers inside this app
                        // get the topic and message.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

            // There is no null check here, so a null main client throws NullPointerException,
            // which is caught below after the plug callback has already been set.
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    MLog.w("==> connectComplete");
                    mApp.mqttSubscribeTopic();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    MLog.w("==> connectionLost");
                    mApp.setMQTTConnectState(false);
                    mApp.onConnected(false);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.w(TAG, "==> 받은메시지 messageArrived topic : " + topic + " msg : " + message.toString());
                    String msg = message.toString();

                    // Main-client messages are decrypted but never broadcast.
                    mApp.neconJNI().decryptMQTT(msg);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "==> MQTT onStartCommand ");
        mApp = ((ApplicationClass) context.getApplicationContext());

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and restores mApp.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only meant to be started, so any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
