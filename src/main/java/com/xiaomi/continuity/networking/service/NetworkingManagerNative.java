package com.xiaomi.continuity.networking.service;

import com.xiaomi.continuity.networking.DeviceFilter;

/**
 * Static native entry points for start, stop, untrusted discovery and policy updates. The int
 * results come straight from native code.
 */
public class NetworkingManagerNative {
    public static native int setNetworkingType(int i);

    public static native void start();

    public static native int startUntrustedDiscovery(String str);

    public static native void stop();

    public static native int stopUntrustedDiscovery(String str);

    public static native int updatePolicy(int i, String str);

    public static native int updatePolicyWithFilter(int i, String str, DeviceFilter deviceFilter);
}
