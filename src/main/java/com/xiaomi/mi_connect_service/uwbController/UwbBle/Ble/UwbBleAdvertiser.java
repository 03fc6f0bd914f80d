/*
 * Holds the listener, the platform BLE advertiser and the advertising-set callback for UWB
 * advertising, and checks that Bluetooth is usable first. checkAdapterStateOn returns true only
 * when a default adapter exists, is enabled and reports STATE_ON. In every other case it logs the
 * reason and returns false.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;

import app.ble3.Logger2;

public final class UwbBleAdvertiser {
    public AdvertisingListener listener;
    public BluetoothLeAdvertiser advertiser = null;
    public AdvertisingSetCallback advertisingSetCallback = null;

    public static boolean checkAdapterStateOn() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            Logger2.error("UwbBleAdvertising", "checkAdapterStateOn:adapter is null or fail");
            return false;
        }

        if (defaultAdapter.getState() != BluetoothAdapter.STATE_ON) {
            Logger2.error("UwbBleAdvertising", "checkAdapterStateOn:adapter state " + defaultAdapter.getState());
            return false;
        }
        return true;
    }
}
