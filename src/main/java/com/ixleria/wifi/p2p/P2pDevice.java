/*
 * Value holder for a peer's role type, name, IP and MAC, with an optional transfer mode. Both
 * constructors turn a null or empty name into "", and the shorter one leaves the transfer mode at
 * 0.
 */
package com.ixleria.wifi.p2p;

import android.text.TextUtils;

final class P2pDevice {
    private int mRoleType;
    private String mName;
    private String mIpAddr;
    private String mMacAddr;
    private int mTransferMode;

    public P2pDevice(final int roleType, final String name, final String ipAddr, final String macAddr) {
        mRoleType = roleType;
        mName = TextUtils.isEmpty(name) ? "" : name;
        mIpAddr = ipAddr;
        mMacAddr = macAddr;
    }

    public P2pDevice(final int roleType, final String name, final String ipAddr, final String macAddr, final int transferMode) {
        mRoleType = roleType;
        mName = TextUtils.isEmpty(name) ? "" : name;
        mIpAddr = ipAddr;
        mMacAddr = macAddr;
        mTransferMode = transferMode;
    }
}
