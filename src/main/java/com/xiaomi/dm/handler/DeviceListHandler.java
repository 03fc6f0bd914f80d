/*
 * Callback contract through which a device list, given as one string, reaches a consumer.
 */
package com.xiaomi.dm.handler;

public interface DeviceListHandler {
    void onHandleDeviceList(String deviceList);
}
