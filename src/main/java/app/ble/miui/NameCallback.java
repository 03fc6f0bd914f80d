/*
 * Success callback for connect requests: forwards the connected device's Bluetooth name, which may
 * be null, to the wrapped listener's onValue.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;


import callback.BluetoothDeviceCallback;
import ui.listener.ValueListener;

public final class NameCallback implements BluetoothDeviceCallback {
    public final ValueListener callback;

    public NameCallback(ValueListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.callback.onValue(bluetoothDevice.getName());
    }
}
