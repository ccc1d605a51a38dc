package standin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a Wi-Fi smart plug, a device. Through the MQTT broker it takes the app's messages
 * on "EASYPLUG/<id>/" and answers on "EASYPLUG/SERVER_SUB/<id>/", in the plug's form (an
 * AES-ECB, Base64 frame "@hhhCCCC...;"): on/off (0104), state (0105) and remove (0102, which also
 * takes it off the backend stand-in). On its setup socket it takes the Wi-Fi setup frame and,
 * once set up, registers itself with the backend stand-in for the user and station in the frame.
 */
public class SmartPlug implements MqttCallback {
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    private final String id;
    private final Backend backend;
    private MqttClient client;
    private ServerSocket setup;
    /** Whether the plug gives power. */
    public volatile boolean on;
    /** The plain frames received, oldest first. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    public SmartPlug(String id, Backend backend) {
        this.id = id;
        this.backend = backend;
    }

    /** Joins the broker, as a plug on the home Wi-Fi does. */
    public SmartPlug connect(String brokerUrl) throws Exception {
        client = new MqttClient(brokerUrl, "plug-" + id, new MemoryPersistence());
        client.setCallback(this);
        client.connect();
        client.subscribe("EASYPLUG/" + id + "/", 0);
        return this;
    }

    /** Opens the setup socket, as a plug's own hotspot does. */
    public SmartPlug listenForSetup(int port) throws Exception {
        setup = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::serveSetup);
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws Exception {
        if (client != null && client.isConnected())
            client.disconnect();
        if (setup != null)
            setup.close();
    }

    private void serveSetup() {
        try (Socket s = setup.accept()) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            StringBuilder frame = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0 && c != ';')
                frame.append((char) c);
            received.add(frame.toString().replace("@", ""));
            String[] args = frame.substring(frame.indexOf("ES|") + 3).split("\\|", -1);
            org.json.JSONObject registered = backend.addSensor(String.valueOf(Integer.parseInt(args[2], 16)), args[4], "6");
            if (registered != null)
                registered.put("seid", id).put("module_type", "2");
            out.write("@0901000;".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread.sleep(500);
        } catch (Exception closed) {
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String frame = crypt(Cipher.DECRYPT_MODE, new String(message.getPayload(), StandardCharsets.UTF_8)).replace("@", "").replace(";", "");
        received.add(frame);
        String cmd = frame.substring(3, 7);
        String reply;
        if (cmd.equals("0104")) {
            on = frame.substring(19, 21).equals("01");
            reply = "0104" + "0000" + id + (on ? "01" : "02") + frame.substring(21, 29);
        } else if (cmd.equals("0105")) {
            reply = "0105" + "0000" + id + (on ? "01" : "02") + "0" + "00000000" + "00000125";
        } else if (cmd.equals("0102")) {
            String sid = frame.substring(19, 31);
            for (int i = 0; i < backend.users().length(); i++) {
                org.json.JSONObject user = backend.users().getJSONObject(i);
                for (int j = 0; j < user.getJSONArray("stations").length(); j++)
                    if (user.getJSONArray("stations").getJSONObject(j).getString("sid").equalsIgnoreCase(sid))
                        backend.removeSensor(user.getString("uid"), user.getJSONArray("stations").getJSONObject(j).getString("sid"), id);
            }
            reply = "0102" + "0000";
        } else {
            return;
        }
        String answer = "@" + String.format("%03d", reply.length() + 3) + reply + ";";
        client.publish("EASYPLUG/SERVER_SUB/" + id + "/", new MqttMessage(crypt(Cipher.ENCRYPT_MODE, answer).getBytes(StandardCharsets.UTF_8)));
    }

    /** The plug's message cipher: AES-ECB with PKCS5 padding, Base64 text. */
    private static String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
