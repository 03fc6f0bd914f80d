/*
 * Signals a finished disconnect by calling the wrapped listener's onValue(null) when the request
 * reports the device ready; GattManager.disconnect pairs it with the same listener for failures.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import app.ble.callback.DeviceReadyCallback;
import ui.listener.ValueListener;

/**
 * Wraps a disconnect {@link ValueListener} in a {@link DeviceReadyCallback}.
 */
    public final class DisconnectCallback implements DeviceReadyCallback {
        public final ValueListener listener;

        public DisconnectCallback(final ValueListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onDeviceReady(@androidx.annotation.NonNull final BluetoothDevice device) {
            listener.onValue(null);
        }
    }
