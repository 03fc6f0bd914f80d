package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;
import com.xiaomi.mi_connect_service.MiConnectAdvData;

/** Devices found by the proxied background BLE scan. */
oneway interface IBackgroundScanCallback {
    void onDeviceFound(in BluetoothDevice device, int rssi, in MiConnectAdvData data);
    void onUwbDeviceFound(in BluetoothDevice device, int rssi, in byte[] manufacturerData);
}
