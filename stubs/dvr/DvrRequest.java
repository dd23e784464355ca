package dvr;

import com.syvalin.DIGIiMobile.Device;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One HTTP request of the native-library replacements in this folder to the DVR that a Device
 * names: its host name and port as Device.setHost split them, with its user name and password.
 */
final class DvrRequest {

    private DvrRequest() {
    }

    static HttpURLConnection open(Device device, String pathAndQuery) throws IOException {
        URL url = new URL("http", device.mHostname, device.mPort, pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (device.mUsername + ":" + device.mPassword).getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /** The channel count in the DVR's answer to /info. */
    static int channelCount(HttpURLConnection connection) throws IOException {
        return Integer.parseInt(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }
}
