/*
 * Success callback for enabling notifications: discards the device and signals completion by
 * calling onValue(null) on the stored listener.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import callback.BluetoothDeviceCallback;
import ui.listener.ValueListener;

public final class NotifyCallback implements BluetoothDeviceCallback {


    public final ValueListener callback;

    public NotifyCallback(ValueListener response) {
        this.callback = response;
    }

    @Override
    public final void onDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.callback.onValue(null);
    }
}
