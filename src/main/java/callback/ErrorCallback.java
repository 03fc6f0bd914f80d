package callback;

import android.bluetooth.BluetoothDevice;

/** The listener a BLE request reports its error to: -1 link down or request invalid, else the GATT status. */
public interface ErrorCallback {
    void onRequestFailed(BluetoothDevice device, int status);
}
