/*
 * Adapts a bond request's success signal: when the request reports the device ready, the wrapped
 * adapter receives onValue(null).
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import app.ble.callback.DeviceReadyCallback;
import ui.listener.ValueListener;

import com.xiaomi.wearable.wear.api.BondCallbackAdapter;

/**
 * Wraps a {@link BondCallbackAdapter} in a {@link DeviceReadyCallback}.
 */
    public final class BondCallback implements DeviceReadyCallback {
        public final ValueListener bondCallbackAdapter;

        public BondCallback(final BondCallbackAdapter bondCallbackAdapter) {
            this.bondCallbackAdapter = bondCallbackAdapter;
        }

        @Override
        public final void onDeviceReady(@androidx.annotation.NonNull final BluetoothDevice device) {
            // Passes null because readiness carries no value; failures reach the same adapter
            // through GattManager.enqueue instead.
            bondCallbackAdapter.onValue(null);
        }
    }
