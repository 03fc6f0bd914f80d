/*
 * Sets the owning DeviceSession's connected flag when an MTU change is reported, reaching the
 * session through the ResetAction it holds.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.MtuCallback;

/**
 * Marks the session as connected once the MTU has been reported.
 */
    public final class ConnectedListener implements MtuCallback {
        public final ResetAction resetAction;

        public ConnectedListener(final ResetAction resetAction) {
            this.resetAction = resetAction;
        }

        @Override
        public final void onMtuChanged(@NonNull final BluetoothDevice device, final int mtu) {
            // The mtu value itself is ignored; ResetAction.reset sets this flag back to false.
            resetAction.session.connected = true;
        }

    }
