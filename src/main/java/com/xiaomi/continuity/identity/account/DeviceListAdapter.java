/*
 * Wraps one untyped target so it can act either as a device-list handler that forwards the list to
 * a DMAdapter, or as a BLE callback reporting that target as disconnected.
 */
package com.xiaomi.continuity.identity.account;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.dm.handler.DeviceListHandler;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.BleManagerHandler;

public final class DeviceListAdapter implements DeviceListHandler, BleManagerHandler.CallbackRunnable {
    /**
     * Its runtime type must match the method called; otherwise the cast throws ClassCastException.
     */
    public final Object target;

    public DeviceListAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onHandleDeviceList(String deviceList) {
        DMAdapter.notifyDeviceList((DMAdapter) target, deviceList);
    }

    @Override
    public void run(BleManagerCallbacks callback) {
        callback.onDeviceDisconnected((BluetoothDevice) target);
    }
}
