package nordiccallback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

/** Told of the data received from a characteristic. */
public interface DataNotificationListener {
    void onDataReceived(BluetoothDevice device, Data data);
}
