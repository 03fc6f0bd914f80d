package com.xiaomi.continuity.identity.account;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.dm.handler.DeviceListHandler;

import no.nordicsemi.android.ble.BleManagerHandler;

/**
 * One adapter serves both interfaces. target must match the method called, or the cast throws
 * ClassCastException.
 */
public final class DeviceListAdapter implements DeviceListHandler, BleManagerHandler.c_2 {
    public final Object target;

    public DeviceListAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onHandleDeviceList(String deviceList) {
        // target must be a DMAdapter here.
        DMAdapter.notifyDeviceList((DMAdapter) target, deviceList);
    }

    @Override
    public void b(no.nordicsemi.android.ble.c_2 callback) {
        // target must be a BluetoothDevice here.
        callback.b((BluetoothDevice) target);
    }
}
