package no.nordicsemi.android.ble.callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

/**
 * Stand-in for the BLE library's data-received callback (the real Nordic library is not on the
 * class path, see BleManagerHandler): told of the data received from a characteristic.
 */
public interface DataReceivedCallback {
    void onDataReceived(BluetoothDevice device, Data data);
}
