package callback;

import android.bluetooth.BluetoothDevice;

public interface FailCallback {
    /** status: -1 device disconnected, -3 attribute missing, else the GATT status. */
    void onRequestFailed(BluetoothDevice device, int status);
}
