/*
 * Function that maps a DeviceInfoV2 to the DeviceInfo returned by its getDeviceInfo; a null
 * argument throws NullPointerException.
 */
package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DeviceInfoV2;

import java.util.function.Function;

public final class DeviceInfoMapper implements Function<DeviceInfoV2, DeviceInfo> {
    @Override
    public DeviceInfo apply(DeviceInfoV2 arg) {
        return arg.getDeviceInfo();
    }
}
