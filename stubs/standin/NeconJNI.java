package standin;

import com.teltevex.necon.ApplicationClass;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the hub command builder behind ApplicationClass.neconJNI(), native code in the
 * maker's build. Each command is one text frame, "@XX|arg|arg;", with a two-letter command code;
 * the hub stand-in (Hub) reads it back and answers "@XX|result;".
 */
public class NeconJNI {

    static byte[] frame(String code, String... args) {
        StringBuilder sb = new StringBuilder("@").append(code);
        for (String arg : args)
            sb.append('|').append(arg == null ? "" : arg);
        return sb.append(';').toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Enters the station (true) or leaves it (false). */
    public byte[] enterCode(boolean enter) {
        return frame("EC", enter ? "1" : "0");
    }

    public byte[] wifiConnect(String ssid, String password, String uid, String hexBuyerCode) {
        return frame("WC", ssid, password, uid, hexBuyerCode);
    }

    public byte[] deleteNeconStation(String uid) {
        return frame("DS", uid);
    }

    /** Upgrades the station's firmware to the newest. */
    public byte[] firmwareUpdate(String uid) {
        return frame("FU", uid);
    }

    public byte[] setSecurityOFF(String uid) {
        return frame("SO", uid);
    }

    public byte[] sensorPairing(String uid) {
        return frame("SP", uid);
    }

    public byte[] sensorPairingCancel() {
        return frame("SC");
    }

    public byte[] deleteSensor(String sensorId, String uid) {
        return frame("SD", sensorId, uid);
    }

    public byte[] gasCircuitBreaker(String sensorId, String uid) {
        return frame("GB", sensorId, uid);
    }

    public byte[] gasCircuitBreakerTemp(String sensorId, String uid, String temperature) {
        return frame("GT", sensorId, uid, temperature);
    }

    public byte[] gasCircuitBreakerTimer(String sensorId, String uid, String minutes) {
        return frame("GM", sensorId, uid, minutes);
    }

    public byte[] iR(String irCode) {
        return frame("IR", irCode);
    }

    public byte[] lightSwitch(String sensorId, String switchNumber, String value, String uid) {
        return frame("LS", sensorId, switchNumber, value, uid);
    }

    /** The smart plug's Wi-Fi setup frame, sent on the plug's setup socket. */
    public byte[] easySaveMakeData(String ssid, String password, String hexUid, String deviceType, String sid) {
        return frame("ES", ssid, password, hexUid, deviceType, sid);
    }

    /** A hub message that came over MQTT: the same reply frame, handed to the app. */
    public String decryptMQTT(String message) {
        String frame = message.trim();
        if (frame.startsWith("@") && frame.endsWith(";"))
            ApplicationClass.getInstance().onHubFrame(frame.substring(1, frame.length() - 1));
        return frame;
    }

    /** The dispatch service's server, answered by the backend stand-in. */
    public String nsokServerURL() {
        return ApplicationClass.getInstance().serverURL() + "nsok/api.php";
    }
}
