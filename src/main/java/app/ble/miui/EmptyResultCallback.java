/*
 * Success callback that ignores the device it receives and completes the wrapped listener with
 * onValue(null); BleGattManager uses it for disconnect requests.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import callback.BluetoothDeviceCallback;
import ui.listener.ValueListener;

public final class EmptyResultCallback implements BluetoothDeviceCallback {

    public final ValueListener callback;

    public EmptyResultCallback(ValueListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.callback.onValue(null);
    }
}
