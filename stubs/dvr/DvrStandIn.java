package dvr;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the DVR, a device that is not rebuilt here: a small HTTP server on this machine.
 * To the right user name and password it answers its channel count; to a wrong one, 401.
 *
 * Runs by itself: java stubs/dvr/DvrStandIn.java [port [username password [channels]]]
 * (defaults 7060 admin admin 4). Tests start it in-process on a free port (port 0).
 */
public class DvrStandIn {

    private interface Answer {
        byte[] answer(Map<String, String> query) throws IOException;
    }

    private final HttpServer mServer;
    private final String mAuthorization;
    private final int mChannelCount;

    public DvrStandIn(int port, String username, String password, int channelCount) throws IOException {
        mAuthorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        mChannelCount = channelCount;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        handle("/info", query -> Integer.toString(mChannelCount).getBytes(StandardCharsets.UTF_8));

        mServer.start();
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7060;
        String username = args.length > 2 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "admin";
        int channels = args.length > 3 ? Integer.parseInt(args[3]) : 4;
        DvrStandIn dvr = new DvrStandIn(port, username, password, channels);
        System.out.println("DVR stand-in on 127.0.0.1:" + dvr.port() + ", user " + username + ", " + channels + " channels");
    }
}
