/*
 * Mutable holder for a peer device's IP, MAC, name and integer type.
 */
package com.ixleria.wifi.ap;

final class ApDevice {
    String mIpAddr;
    String mMacAddr;
    String mName;
    int mType;

    public ApDevice() {}
}
