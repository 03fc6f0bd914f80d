package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

/** Devices found by the proxied background BLE scan, on the caller's side. */
public interface BackgroundScanCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, MiConnectAdvData data);

    void onUwbDeviceFound(BluetoothDevice device, int rssi, byte[] manufacturerData);
}
