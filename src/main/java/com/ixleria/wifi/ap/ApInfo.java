/*
 * Mutable record of link type, addresses, channel and credentials handed to native callbacks.
 */
package com.ixleria.wifi.ap;

final class ApInfo {
    int mType;
    String mMacAddr;
    String mIpAddr;
    int mChannel;
    public String mPwd;
    public String mSsid;

    public ApInfo() {
    }
}
