package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;
import com.xiaomi.mi_connect_service.MiConnectAdvData;

/** A device found by the screen-off scan. */
oneway interface IScreenoffScanCallback {
    void onScreenoffScanDeviceFound(in BluetoothDevice device, in MiConnectAdvData data);
}
