/*
 * Decides whether a device supports the shutdown broadcast from DeviceInfo's device type: every
 * type is supported except type 8.
 */
package com.xiaomi.continuity.netbus.utils;

import android.content.Context;

import com.xiaomi.continuity.identity.device.DeviceInfo;

public final class NetbusUtils {

    private NetbusUtils() {
    }

    /**
     * 是否支持关机广播
     */
    public static boolean isSupportShutdownBroadcast(Context context) {
        // 设备类型为 8 的设备不支持
        return DeviceInfo.getDeviceType(context) != 8;
    }
}
