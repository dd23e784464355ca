/*
 * Wraps a native library that queries a device. DeviceInfoActivity calls initialize once, then
 * setDevice and queryInfo for each request, then terminate when it is destroyed. A queryInfo
 * result other than NoError sends the caller to getStatusCode.
 */
package com.syvalin.DIGIiMobile;

public class DeviceClient {

    public static final int NoError = 0;
    public static final int SessionOpenFailed = 1;
    public static final int RequestFailed = 2;

    private int mHandle;

    static {
        System.loadLibrary("device-client");
    }

    public DeviceClient() {
        // do nothing.
    }

    public native void initialize();

    public native void terminate();

    public native int getStatusCode();

    public native void setDevice(Device device);

    public native int queryInfo(DeviceInfo info);
}
