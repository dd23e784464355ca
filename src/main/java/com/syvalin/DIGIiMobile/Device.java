/*
 * Holds one device's settings as public fields and splits a "host:port" string into a host name
 * and a port.
 */
package com.syvalin.DIGIiMobile;

import java.util.StringTokenizer;

public class Device {

    public int mDevid = -1;
    public int mRank = 0;

    public String mCmsID = "";
    public String mName = "";
    public String mHost = "";
    public String mHostname = "";
    public int mPort = 7060;
    public String mUsername = "";
    public String mPassword = "";
    public String mDescription = "";
    public int mChannelCount = 0;

    public Device() {
    }

    public void setHost(String host) {
        StringTokenizer st = new StringTokenizer(host, ":");

        if (st.hasMoreTokens()) {
            mHostname = st.nextToken();
            if (st.hasMoreTokens()) {
                // For example, "cam:8080" gives host name "cam" and port 8080, and "cam" alone
                // keeps the default 7060. "cam:x" throws NumberFormatException before mHost is
                // set, and validateFields relies on that.
                mPort = Integer.parseInt(st.nextToken());
            }
        }

        mHost = host;
    }

    public String toString() {
        return mName;
    }
}
