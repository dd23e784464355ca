package dvr;

import com.syvalin.DIGIiMobile.Device;
import com.syvalin.DIGIiMobile.DeviceMonitor;
import com.syvalin.DIGIiMobile.FrameInfo;
import com.syvalin.DIGIiMobile.VideoFrame;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replacement for the native device-monitor library, which can't be had here: a Robolectric shadow
 * of DeviceMonitor. Its thread fetches from the DVR the Device names a frame for each channel in
 * the mask that the DVR has, fills the monitor's own FrameInfo and VideoFrame and hands them to the
 * Callback, until stop. initialize holds nothing here, so Robolectric's no-op serves it.
 */
@Implements(DeviceMonitor.class)
public class ShadowDeviceMonitor {

    private static final long FramePeriod = 100;

    @RealObject
    private DeviceMonitor mMonitor;

    private Device mDevice;
    private Thread mThread;
    private volatile boolean mToStop;

    @Implementation
    protected void setDevice(Device device) {
        mDevice = device;
    }

    @Implementation
    protected boolean startWithChannelMask(final int channelMask) {
        final Device device = mDevice;
        mToStop = false;
        mThread = new Thread(new Runnable() {
            public void run() {
                monitor(device, channelMask);
            }
        }, "device-monitor");
        mThread.start();
        return true;
    }

    @Implementation
    protected void stop() {
        mToStop = true;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    @Implementation
    protected boolean isRunning() {
        return mThread != null && mThread.isAlive();
    }

    @Implementation
    protected void terminate() {
        stop();
    }

    private void monitor(Device device, int channelMask) {
        DeviceMonitor.Callback callback = ReflectionHelpers.getField(mMonitor, "mCallback");
        FrameInfo frameInfo = ReflectionHelpers.getField(mMonitor, "mFrameInfo");
        VideoFrame videoFrame = ReflectionHelpers.getField(mMonitor, "mVideoFrame");
        int channelCount;
        try {
            HttpURLConnection connection = DvrRequest.open(device, "/info");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.monitorErrorOccured(mMonitor, DeviceMonitor.RequestFailed);
                return;
            }
            channelCount = DvrRequest.channelCount(connection);
        } catch (IOException e) {
            callback.monitorErrorOccured(mMonitor, DeviceMonitor.SessionOpenFailed);
            return;
        }
        callback.monitorConnected(mMonitor);

        try {
            while (!mToStop) {
                for (int channel = 0; channel < channelCount && !mToStop; channel++) {
                    if ((channelMask & (1 << channel)) != 0) {
                        readFrame(DvrRequest.open(device, "/frame?channel=" + channel), frameInfo, videoFrame);
                        callback.monitorPictureDone(mMonitor, frameInfo, videoFrame);
                    }
                }
                Thread.sleep(FramePeriod);
            }
        } catch (IOException e) {
            callback.monitorErrorOccured(mMonitor, DeviceMonitor.SessionClosed);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callback.monitorClosed(mMonitor);
    }

    /** Reads the frame that DvrStandIn describes: channel, time, flags, title, size, ARGB pixels. */
    private static void readFrame(HttpURLConnection connection, FrameInfo frameInfo, VideoFrame videoFrame)
            throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("frame refused: " + connection.getResponseCode());
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
            frameInfo.mChannel = in.readInt();
            frameInfo.mTime = in.readInt();
            int flags = in.readInt();
            frameInfo.mRecord = (flags & 1) != 0;
            frameInfo.mMotion = (flags & 2) != 0;
            frameInfo.mAudio = (flags & 4) != 0;
            frameInfo.mLoss = (flags & 8) != 0;
            frameInfo.mAlarm = (flags & 16) != 0;
            frameInfo.mPlayback = (flags & 32) != 0;
            frameInfo.mTitle = in.readUTF();
            int width = in.readInt();
            videoFrame.setSize(width, in.readInt());
            for (int i = 0; i < videoFrame.mPixbuf.length; i++) {
                videoFrame.mPixbuf[i] = in.readInt();
            }
        }
    }
}
