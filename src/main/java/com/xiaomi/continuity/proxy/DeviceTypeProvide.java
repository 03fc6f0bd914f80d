package com.xiaomi.continuity.proxy;

import app.ble3.DeviceConstants;

/** Gives the proxy's BLE advertising the local device type. */
public class DeviceTypeProvide {
    public int getDeviceType() {
        return DeviceConstants.deviceType;
    }
}
