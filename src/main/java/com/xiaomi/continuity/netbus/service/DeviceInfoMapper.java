package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.DeviceInfoV2;

import java.util.function.Function;

/**
 * Maps a DeviceInfoV2 to its device info. Any other input type throws ClassCastException.
 */
public final class DeviceInfoMapper implements Function {
    @Override
    public Object apply(Object arg) {
        return ((DeviceInfoV2) arg).getDeviceInfo();
    }
}
