/*
 * Carries the channel count that DeviceClient.queryInfo fills in.
 */
package com.syvalin.DIGIiMobile;

public class DeviceInfo {

    public int mChannelCount;

    public DeviceInfo() {
    }

}
