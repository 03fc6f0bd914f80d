package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE library's MTU callback (the real Nordic library is not on the class path,
 * see BleManagerHandler): told of the MTU the link settled on.
 */
public interface MtuCallback {
    void onMtuChanged(BluetoothDevice device, int mtu);
}
