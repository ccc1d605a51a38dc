/*
 * Builds and drives a Paho Android MQTT client. getMqttClient creates the client, starts an
 * asynchronous connect with credentials derived from stored preferences, and enables an in-memory
 * offline buffer once the connect succeeds. It keeps the created client and the given context in
 * fields. The byte-array publish and unSubscribe use that stored client, and subscribe's callbacks
 * use the context, so getMqttClient must run first. Every operation is asynchronous: results
 * arrive through token callbacks that mostly only log, and subscribe also broadcasts its outcome
 * when the "delete" preference is set.
 */
package com.teltevex.necon.util.mqtt;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * <pre>
 *       ClassName : PahoMqttClient
 *         Comment : Paho MQTT 수신용 클라이언트
 * </pre>
 */
public class PahoMqttClient {
    private static final String TAG = "PahoMqttClient";

    private Context context;
    private MqttAndroidClient mqttAndroidClient;
    private int failCnt = 0;

    /**
     * Returns the client at once while the connect is still pending, so callers cannot assume it
     * is connected; each call replaces the stored client and context.
     */
    public MqttAndroidClient getMqttClient(Context context, String brokerUrl, String clientId) {
        this.context = context;
        mqttAndroidClient = new MqttAndroidClient(context, brokerUrl, clientId);

        try{
            // A MqttException thrown here is only printed, and the same unconnected client is
            // still returned.
            IMqttToken token = mqttAndroidClient.connect(getMqttConnectionOption(context));
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Buffer options are applied only after the first successful connect.
                    DisconnectedBufferOptions disconnectedBufferOptions = getDisconnectedBufferOptions();
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            });
        }catch (MqttException e){
            e.printStackTrace();
        }

        return mqttAndroidClient;
    }

    /**
     * Disconnect to a MQTT client
     * @param mqttAndroidClient   mqtt client
     * @throws MqttException
     */
    public void disconnect(@NonNull MqttAndroidClient mqttAndroidClient) throws MqttException{

        // Completes asynchronously, and both callbacks only log the outcome.
        IMqttToken token = mqttAndroidClient.disconnect();
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                MLog.d(TAG,"==> Successfully disconnected");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                MLog.d(TAG,"==> Failed to disconnected " + exception.toString());
            }
        });
    }

    @NonNull
    private DisconnectedBufferOptions getDisconnectedBufferOptions() {
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
        // Holds up to 100 messages while offline, in memory only; when the buffer is full, further
        // publishes fail instead of evicting the oldest message.
        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(false);
        disconnectedBufferOptions.setDeleteOldestMessages(false);

        return disconnectedBufferOptions;
    }

    @NonNull
    private MqttConnectOptions getMqttConnectionOption(Context context) {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions across connects, which is why
        // they are renewed after each connect; automatic reconnect lets the client retry on its
        // own.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setAutomaticReconnect(true);
        // The username is the stored uid, and the password is createPassword's result encrypted
        // with the application's key.
        mqttConnectOptions.setUserName(((ApplicationClass)context.getApplicationContext()).prefs().get("uid"));
        mqttConnectOptions.setPassword(Utils.encrypt(createPassword(context), ((ApplicationClass) context.getApplicationContext()).encryptKey()).toCharArray());
        return mqttConnectOptions;
    }

    // uid 와 이메일 문자 코드로 비밀번호 생성
    private String createPassword(Context context) {
        // Throws NumberFormatException if the stored uid is not an integer; the email needs at
        // least two characters after its last '@', or charAt throws.
        int uid = Integer.parseInt(((ApplicationClass)context.getApplicationContext()).prefs().get("uid"));
        String email = ((ApplicationClass)context.getApplicationContext()).prefs().get("email");
        int index = email.lastIndexOf("@");
        int domainFirstChar = email.charAt(index + 1);
        int emailFirstChar = email.charAt(0);
        int domainSecondChar = email.charAt(index + 2);
        long pw_ = index * uid + Long.parseLong(String.valueOf(domainFirstChar) + String.valueOf(emailFirstChar) + String.valueOf(domainSecondChar));

        // Lowercase hex with no prefix, so 9997114 becomes "988b3a".
        String password = Long.toHexString(pw_);
        MLog.w("==> MQTT ID = " + uid);

        return password;
    }


    /**
     * Publish message to mqtt server
     * @param mqttAndroidClient    mqtt client
     * @param msg       message to be sent
     * @param qos       quality of service
     * @param topic     topic type
     * @throws MqttException
     * @throws UnsupportedEncodingException
     */
    public void publishMessage(@NonNull MqttAndroidClient mqttAndroidClient, @NonNull String msg, int qos, @NonNull String topic) throws MqttException, UnsupportedEncodingException {
        // Strings are sent as UTF-8 bytes, while the plug overload takes bytes that are already
        // encoded.
        byte[] encodedPayload = msg.getBytes("UTF-8");
        MqttMessage message = new MqttMessage(encodedPayload);
        message.setId(320);
        // Not retained, so the broker does not replay the message to later subscribers.
        message.setRetained(false);
        message.setQos(qos);
        mqttAndroidClient.publish(topic, message);
    }

    /**
     * Publish message to mqtt server for plug
     * @param encodedPayload    message to be sent
     * @param qos       quality of service
     * @param topic     topic type
     * @throws MqttException
     * @throws UnsupportedEncodingException
     */
    public void publishMessage(@NonNull byte[] encodedPayload, int qos, @NonNull String topic) throws MqttException, UnsupportedEncodingException, NullPointerException{
        MqttMessage message = new MqttMessage(encodedPayload);
        message.setId(320);
        message.setRetained(false);
        message.setQos(qos);
        MLog.w("==> SEND topic : " + topic + " message : " + new String(encodedPayload));
        // Publishes on the client stored by getMqttClient rather than a parameter, so if none was
        // created this throws NullPointerException, as the signature declares.
        mqttAndroidClient.publish(topic, message);
    }


    /**
     * Subscribe Mqtt server with particular topic
     *
     * @param mqttAndroidClient    mqtt client
     * @param topic     topic which is subscribed
     * @param qos       Quality of service
     * @throws MqttException
     */
    public void subscribe(@NonNull MqttAndroidClient mqttAndroidClient, @NonNull final String topic, int qos) throws MqttException {
        IMqttToken token = mqttAndroidClient.subscribe(topic, qos);
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                MLog.d(TAG, "==> Subscribe Successfully " + topic);
                // The result is broadcast only when the "delete" preference is true. It uses the
                // same action as the message broadcast but carries a boolean "connect" extra
                // instead of topic and msg.
                if(((ApplicationClass)context.getApplicationContext()).prefs().get("delete", false)) {
                    Intent intent = new Intent("com.teltevex.application.MQTT.SEND_BROAD_CAST");
                    intent.putExtra("connect", true);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                MLog.e(TAG, "==> Subscribe Failed " + topic);
                if(((ApplicationClass)context.getApplicationContext()).prefs().get("delete", false)) {
                    Intent intent = new Intent("com.teltevex.application.MQTT.SEND_BROAD_CAST");
                    intent.putExtra("connect", false);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * UnSubscribe a topic
     * @param topic   topic to unsubscribe
     * @throws MqttException
     */
    public void unSubscribe(@NonNull final String topic) throws MqttException {
        // Acts on the stored client, unlike subscribe, which takes the client as a parameter.
        IMqttToken token = mqttAndroidClient.unsubscribe(topic);
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                MLog.d(TAG,"==> UnSubscribe Successfully " + topic);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                MLog.e(TAG,"==> UnSubscribe Failed " + topic);
            }
        });
    }

}
