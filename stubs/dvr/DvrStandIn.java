package dvr;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DVR, a device that is not rebuilt here: a small HTTP server on this machine.
 * To the right user name and password it answers its channel count and serves one frame a channel
 * (a solid colour of the channel's own, its clock as the DVR's local time, and a title); to a
 * wrong one, 401. It takes PTZ commands and prints each one it gets.
 *
 * Runs by itself: java stubs/dvr/DvrStandIn.java [port [username password [channels]]]
 * (defaults 7060 admin admin 4). Tests start it in-process on a free port (port 0).
 */
public class DvrStandIn {

    private interface Answer {
        byte[] answer(Map<String, String> query) throws IOException;
    }

    private static final int FrameWidth = 32;
    private static final int FrameHeight = 24;

    /** The DVR's clock runs on its local time, UTC+9. */
    private static final int LocalOffset = 9 * 3600;

    private final HttpServer mServer;
    private final String mAuthorization;
    private final int mChannelCount;
    private final List<String> mPtzCommands = Collections.synchronizedList(new ArrayList<String>());

    public DvrStandIn(int port, String username, String password, int channelCount) throws IOException {
        mAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        mChannelCount = channelCount;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        handle("/info", query -> Integer.toString(mChannelCount).getBytes(StandardCharsets.UTF_8));
        handle("/frame", query -> frame(Integer.parseInt(query.get("channel"))));
        handle("/ptz", query -> ptz(Integer.parseInt(query.get("channel")), query.get("command"),
                Integer.parseInt(query.get("speed"))));

        mServer.start();
    }

    /** The PTZ commands taken so far, each as "channel command speed". */
    public List<String> ptzCommands() {
        return mPtzCommands;
    }

    /** Each channel's own colour: bits 0-2 of the channel light red, green and blue, bit 3 brightens. */
    public static int colour(int channel) {
        int base = (channel & 8) != 0 ? 0x50 : 0x20;
        int red = base + ((channel & 1) != 0 ? 0x9F : 0);
        int green = base + ((channel & 2) != 0 ? 0x9F : 0);
        int blue = base + ((channel & 4) != 0 ? 0x9F : 0);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static String title(int channel) {
        return "Camera " + (channel + 1);
    }

    /** A frame: channel, local time in seconds, status flags (0: live), title, size, then ARGB pixels. */
    private byte[] frame(int channel) throws IOException {
        if (channel < 0 || channel >= mChannelCount) {
            throw new IllegalArgumentException("no channel " + channel);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(channel);
        out.writeInt((int) (System.currentTimeMillis() / 1000 + LocalOffset));
        out.writeInt(0);
        out.writeUTF(title(channel));
        out.writeInt(FrameWidth);
        out.writeInt(FrameHeight);
        for (int i = 0; i < FrameWidth * FrameHeight; i++) {
            out.writeInt(colour(channel));
        }
        return bytes.toByteArray();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(String path, Answer answer) {
        mServer.createContext(path, exchange -> {
            int status = 401;
            byte[] body = new byte[0];
            if (mAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                Map<String, String> query = new HashMap<String, String>();
                String rawQuery = exchange.getRequestURI().getQuery();
                for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) query.put(pair.substring(0, equals), pair.substring(equals + 1));
                }
                try {
                    body = answer.answer(query);
                    status = 200;
                } catch (RuntimeException e) {
                    status = 400;
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private byte[] ptz(int channel, String command, int speed) {
        if (channel < 0 || channel >= mChannelCount || command == null) {
            throw new IllegalArgumentException("no channel " + channel);
        }
        mPtzCommands.add(channel + " " + command + " " + speed);
        System.out.println("PTZ channel " + (channel + 1) + ": " + command + ", speed " + speed);
        return new byte[0];
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7060;
        String username = args.length > 2 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "admin";
        int channels = args.length > 3 ? Integer.parseInt(args[3]) : 4;
        DvrStandIn dvr = new DvrStandIn(port, username, password, channels);
        System.out.println("DVR stand-in on 127.0.0.1:" + dvr.port() + ", user " + username + ", " + channels + " channels");
    }
}
