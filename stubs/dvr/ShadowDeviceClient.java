package dvr;

import com.syvalin.DIGIiMobile.Device;
import com.syvalin.DIGIiMobile.DeviceClient;
import com.syvalin.DIGIiMobile.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replacement for the native device-client library, which can't be had here: a Robolectric shadow
 * of DeviceClient that asks the DVR the Device names. initialize and terminate hold nothing here,
 * so Robolectric's no-op for native methods serves them.
 */
@Implements(DeviceClient.class)
public class ShadowDeviceClient {

    private Device mDevice;
    private int mStatusCode;

    @Implementation
    protected void setDevice(Device device) {
        mDevice = device;
    }

    @Implementation
    protected int getStatusCode() {
        return mStatusCode;
    }

    @Implementation
    protected int queryInfo(DeviceInfo info) {
        mStatusCode = 0;
        try {
            HttpURLConnection connection = DvrRequest.open(mDevice, "/info");
            mStatusCode = connection.getResponseCode();
            if (mStatusCode != HttpURLConnection.HTTP_OK) {
                return DeviceClient.RequestFailed;
            }
            info.mChannelCount = DvrRequest.channelCount(connection);
            return DeviceClient.NoError;
        } catch (IOException e) {
            return DeviceClient.SessionOpenFailed;
        }
    }
}
