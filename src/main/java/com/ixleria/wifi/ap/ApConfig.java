/*
 * Mutable holder for hotspot or station settings; the connect timeout defaults to
 * ApConstant.WIFI_AP_CONNECT_TIMEOUT_MILLIS, 20000 ms.
 */
package com.ixleria.wifi.ap;

final class ApConfig {
    int mType;
    boolean mExclusive;
    int mChannel;
    int mBandType;
    int mRemoteCapabilities;
    long mLingeringTime;
    long mTimeout = ApConstant.WIFI_AP_CONNECT_TIMEOUT_MILLIS;

    String mSsid;
    String mPwd;
    String mIpAddr;
    String mMacAddr;

    public ApConfig() {}
}
