package dvr;

import com.syvalin.DIGIiMobile.Device;
import com.syvalin.DIGIiMobile.DevicePtz;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replacement for the native device-ptz library, which can't be had here: a Robolectric shadow of
 * DevicePtz that sends each command to the DVR the Device names. initialize and terminate hold
 * nothing here, so Robolectric's no-op for native methods serves them.
 */
@Implements(DevicePtz.class)
public class ShadowDevicePtz {

    private Device mDevice;

    @Implementation
    protected void setDevice(Device device) {
        mDevice = device;
    }

    @Implementation
    protected void requestCommand(int channel, String command, int speed) {
        try {
            DvrRequest.open(mDevice, "/ptz?channel=" + channel + "&command="
                    + URLEncoder.encode(command, StandardCharsets.UTF_8) + "&speed=" + speed).getResponseCode();
        } catch (IOException e) {
            // A DVR that does not answer loses the command; the app asks for no result.
        }
    }
}
