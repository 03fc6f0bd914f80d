package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import app.ble.callback.MtuCallback;

/**
 * Marks the manager as ready once the MTU has been reported.
 */
    public final class ReadyListener implements MtuCallback {
        public final ManagerConnection connection;

        public ReadyListener(final ManagerConnection connection) {
            this.connection = connection;
        }

        /**
         * Any reported MTU sets ready; the value itself is ignored, and ready is never cleared
         * here.
         */
        @Override
        public final void onMtuChanged(@androidx.annotation.NonNull final BluetoothDevice device, final int mtu) {
            connection.gattManager.ready = true;
        }
    }
