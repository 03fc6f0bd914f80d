package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;

/** Events of the proxied GATT server. */
public interface BleGattServerCallback {
    void onClientConnected(BluetoothDevice device);

    void onClientDisconnected(String address);

    void onWriteRequest(String address, String uuid, byte[] value);

    void onNotificationSent(String address, int status);

    /** The proxy process holding the server died; only the caller's side hears this. */
    default void onProxyDied() {
    }
}
