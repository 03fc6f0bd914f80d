package callback;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

/** Told of each notification of the characteristic it is registered for. */
public interface DataNotificationListener {
    void onDataChanged(BluetoothDevice device, Data data);
}
