/*
 * Declares static native entry points that query device lists, single and local device info, link
 * addresses, position and QoS data, and service names, each returning its value wrapped in a
 * Result. The bodies are bound through JNI, so calling one before the native library that
 * implements it is loaded throws UnsatisfiedLinkError.
 */
package com.xiaomi.continuity.netbus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The class contains all Native static API of device-manager.
 *
 * @hide
 */

public final class DeviceManagerNative {

    /**
     * Private so the class serves only as a holder for the static natives.
     */
    private DeviceManagerNative() {
    }

    /**
     * Every method here except nativeGetLocalDeviceInfo takes pid as its first argument.
     */
    public static native Result<List<DeviceInfoV2>> nativeGetAllDeviceList(int pid);

    public static native Result<DeviceInfoV2> nativeGetDeviceInfo(int pid,
                                                                  @NonNull String deviceId);

    public static native Result<LinkAddress> nativeGetDeviceLinkAddress(int pid,
                                                                        @NonNull String deviceId,
                                                                        int linkType);

    public static native Result<List<LinkAddress>> nativeGetDeviceLinkAddressList(int pid,
            @NonNull String deviceId);

    /**
     * deviceFilter may be null, as its annotation allows; serviceName may not.
     */
    public static native Result<List<DeviceInfoV2>> nativeGetDeviceList(int pid,
                                                                        @NonNull String serviceName,
                                                                        @Nullable DeviceFilter deviceFilter);

    public static native Result<DevicePositionInfo> nativeGetDevicePositionInfo(int pid,
                                                                                @NonNull String deviceId,
                                                                                int rangeType);

    public static native Result<DeviceQosInfo> nativeGetDeviceQosInfo(int pid,
                                                                      @NonNull String deviceId,
                                                                      int mediumType);

    public static native Result<DeviceInfoV2> nativeGetLocalDeviceInfo();

    public static native Result<LinkAddress> nativeGetLocalDeviceLinkAddress(int pid,
                                                                             int linkType);

    public static native Result<String[]> nativeGetServiceList(int pid,
                                                               @NonNull String serviceName);
}
