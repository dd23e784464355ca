/*
 * Wraps a native library that receives pictures from a device. It offers start, stop, pause and
 * resume controls and running and paused queries. Events come back through the Callback given to
 * setCallback: connected, closed, each finished picture with its frame info, and errors with a
 * code.
 */
package com.syvalin.DIGIiMobile;

public class DeviceMonitor {

    public interface Callback {
        void monitorConnected(DeviceMonitor monitor);

        void monitorClosed(DeviceMonitor monitor);

        void monitorPictureDone(DeviceMonitor monitor, FrameInfo frameInfo, VideoFrame videoFrame);

        void monitorErrorOccured(DeviceMonitor monitor, int errorCode);
    }

    static {
        System.loadLibrary("device-monitor");
    }

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;
    /**
     * SessionClosed is the one code not also defined by DeviceClient.
     */
    public static final int SessionClosed = 3;

    private int mHandle;

    /**
     * Created once per monitor and held for its whole life.
     */
    private FrameInfo mFrameInfo = new FrameInfo();
    private VideoFrame mVideoFrame = new VideoFrame();
    private Callback mCallback;

    public DeviceMonitor() {
        // do nothing.
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public native void initialize();

    public native void terminate();

    public native int getStatusCode();

    public native void setDevice(Device device);

    public native boolean startWithChannelMask(int channelMask);

    public native void stop();

    public native void pause();

    public native void resume();

    public native boolean isRunning();

    public native boolean isPaused();
}
