/*
 * Single-method callback interface that hands an integer Bluetooth state value to whoever
 * implements it.
 */
package com.xiaomi.mi_connect_service.bt;

public interface BluetoothStateListener {
    void onBluetoothState(int state);
}
