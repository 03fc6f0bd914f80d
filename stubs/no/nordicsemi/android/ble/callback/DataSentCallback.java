package no.nordicsemi.android.ble.callback;

/**
 * Stand-in for the BLE library's sent-data callback (the real Nordic library is not on the class
 * path, see BleManagerHandler): the type a write request holds its data listener under.
 */
public interface DataSentCallback {
    void onDataSent(android.bluetooth.BluetoothDevice device, no.nordicsemi.android.ble.data.Data data);
}
