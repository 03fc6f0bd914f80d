/*
 * Static JNI bridge for the networking layer: start and stop it, set its type, run untrusted
 * discovery per service name, and update a tagged policy, optionally with a DeviceFilter.
 */
package com.xiaomi.continuity.networking.service;

import com.xiaomi.continuity.networking.DeviceFilter;

public class NetworkingManagerNative {
    public static native int setNetworkingType(int networkingType);

    public static native void start();

    public static native int startUntrustedDiscovery(String serviceName);

    public static native void stop();

    public static native int stopUntrustedDiscovery(String serviceName);

    public static native int updatePolicy(int policy, String tag);

    public static native int updatePolicyWithFilter(int policy, String tag, DeviceFilter deviceFilter);
}
