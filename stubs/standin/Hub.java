package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home hub (the NECON station), a device: it listens on a loopback port, reads
 * the command frames that NeconJNI builds ("@XX|arg|arg;") and answers "@XX|result;" as a hub
 * would. Setting up its Wi-Fi registers it with the backend stand-in for the user who sent the
 * setup, and deleting it takes it off there.
 */
public class Hub {
    private final ServerSocket server;
    private final Backend backend;
    private final String sid;
    /** The frames received, oldest first, without "@" and ";". */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /** The result code of the replies to commands; "00" is success. Entering always succeeds. */
    public volatile String result = "00";
    /** The type of the sensor that pairing finds. */
    public volatile String pairingType = "1";

    public Hub(int port, String sid, Backend backend) throws Exception {
        this.sid = sid;
        this.backend = backend;
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept);
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Joins the MQTT broker: from then on every reply is also published on the station's "/N2A/"
     * topic, where the apps that are away from home hear it.
     */
    public void joinBroker(String brokerUrl) throws Exception {
        mqtt = new org.eclipse.paho.client.mqttv3.MqttClient(brokerUrl, "hub-" + sid, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        mqtt.connect();
    }

    /** Carries out a command that came from elsewhere, such as another phone. */
    public void command(String frame) throws Exception {
        answer(frame);
    }

    private org.eclipse.paho.client.mqttv3.MqttClient mqtt;

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws Exception {
        server.close();
        if (mqtt != null)
            mqtt.disconnect();
    }

    private void accept() {
        try {
            while (true) {
                final Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket));
                reader.setDaemon(true);
                reader.start();
            }
        } catch (Exception closed) {
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            StringBuilder frame = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '@') {
                    frame.setLength(0);
                } else if (c == ';') {
                    String reply = answer(frame.toString());
                    if (reply != null) {
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } else {
                    frame.append((char) c);
                }
            }
        } catch (Exception closed) {
        }
    }

    private String answer(String frame) throws Exception {
        received.add(frame);
        String[] args = frame.split("\\|", -1);
        String code = args[0];
        String result = code.equals("EC") ? "00" : this.result;
        org.json.JSONObject sensor;
        if ("00".equals(result)) {
            if (code.equals("WC") && backend != null)
                backend.registerStation(args[3], sid);
            else if (code.equals("DS") && backend != null)
                backend.removeStation(args[1], sid);
            else if (code.equals("FU") && backend != null && backend.station(args[1], sid) != null)
                backend.station(args[1], sid).put("fw_version", backend.firmwareLatest());
            else if (code.equals("SP") && backend != null)
                backend.addSensor(args[1], sid, pairingType);
            else if (code.equals("SD") && backend != null)
                backend.removeSensor(args[2], sid, args[1]);
            else if ((code.equals("GB") || code.equals("GT") || code.equals("GM") || code.equals("LS")) && backend != null
                    && (sensor = backend.sensor(args[code.equals("LS") ? 4 : 2], sid, args[1])) != null) {
                if (code.equals("GB"))
                    sensor.put("valve", "0");
                else if (code.equals("GT"))
                    sensor.put("set_temp", args[3]);
                else if (code.equals("GM"))
                    sensor.put("timer", String.valueOf(System.currentTimeMillis() / 1000 + 60 * Long.parseLong(args[3])));
                else {
                    StringBuilder lines = new StringBuilder(sensor.optString("lines", "000"));
                    lines.setCharAt(Integer.parseInt(args[2]) - 1, args[3].charAt(0));
                    sensor.put("lines", lines.toString());
                }
            } else if (code.equals("SO") && backend != null && backend.station(args[1], sid) != null)
                backend.station(args[1], sid).put("secu_mode", "off");
        }
        String reply = "@" + code + "|" + result + ";";
        if (mqtt != null)
            mqtt.publish("/N2A/" + sid, reply.getBytes(StandardCharsets.UTF_8), 1, false);
        return reply;
    }
}
