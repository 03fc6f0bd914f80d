/*
 * Notifies a listener, passing the device, when that Bluetooth device is reported ready.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface DeviceReadyCallback {
    void onDeviceReady(final @NonNull BluetoothDevice device);
}
