package callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

/** Told of the device once a BLE request has been done. */
public interface BluetoothDeviceCallback {
    void onDevice(@NonNull BluetoothDevice device);
}
