package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera, a device: on loopback it answers the CGI commands behind HTTP digest
 * login, serves its picture as an MJPEG stream of a few generated frames, and takes talk audio on
 * its own socket.
 */
public class Camera {
    private static final String REALM = "camera", NONCE = "5f3a9c";
    private final HttpServer http;
    private final ServerSocket talk;
    private final String user, password;
    /** The commands done, oldest first, as "name.cgi?query". */
    public final List<String> commands = new CopyOnWriteArrayList<String>();
    /** The bytes that came on the talk socket. */
    public final ByteArrayOutputStream talked = new ByteArrayOutputStream();

    public Camera(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/cgi-bin/", this::handle);
        http.start();
        talk = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::listen);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int talkPort() {
        return talk.getLocalPort();
    }

    public void stop() throws Exception {
        http.stop(0);
        talk.close();
    }

    private void listen() {
        try {
            while (true) {
                try (Socket s = talk.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        synchronized (talked) {
                            talked.write(buffer, 0, n);
                        }
                } catch (Exception ended) {
                }
            }
        } catch (Exception closed) {
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String command = path.substring(path.lastIndexOf('/') + 1);
            if (command.equals("video.cgi")) {
                if (query == null || !query.equals("user=" + user + "&pwd=" + password)) {
                    ex.sendResponseHeaders(401, -1);
                    return;
                }
                stream(ex);
                return;
            }
            String uri = path + (query == null ? "" : "?" + query);
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"), uri)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + NONCE + "\", qop=\"auth\"");
                ex.sendResponseHeaders(401, -1);
                return;
            }
            commands.add(command + (query == null ? "" : "?" + query));
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
        } finally {
            ex.close();
        }
    }

    /** Checks the digest answer against this camera's login (RFC 2617, qop auth). */
    private boolean authorized(String header, String uri) throws Exception {
        if (header == null || !header.startsWith("Digest "))
            return false;
        Map<String, String> f = new HashMap<String, String>();
        Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(header);
        while (m.find())
            f.put(m.group(1), m.group(2));
        String ha1 = md5(user + ":" + REALM + ":" + password);
        // HA2 always hashes the method as GET, whatever method the request used, whereas RFC 2617
        // digest hashes the request's actual method.
        String ha2 = md5("GET:" + uri);
        String expected = md5(ha1 + ":" + NONCE + ":" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2);
        return user.equals(f.get("username")) && uri.equals(f.get("uri")) && expected.equals(f.get("response"));
    }

    private void stream(HttpExchange ex) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (int i = 0; i < 5; i++) {
            byte[] jpeg = frame(i);
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread.sleep(100);
        }
        out.close();
    }

    /** A plain picture: one colour a frame, with a bar that moves. */
    private static byte[] frame(int i) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40 * i, 120, 200));
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.WHITE);
        g.fillRect(10 * i, 20, 10, 8);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
