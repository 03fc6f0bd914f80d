/*
 * Turns a notification payload into GattManager's packed version integer, reached through the
 * ManagerConnection's gattManager.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import app.ble.callback.NotifyDataCallback;

import com.xiaomi.android.ble.data.Data;

public final class VersionDataListener implements NotifyDataCallback {
        public final ManagerConnection connection;

        public VersionDataListener(final ManagerConnection connection) {
            this.connection = connection;
        }

        @Override
        public final void onDataReceived(@androidx.annotation.NonNull final BluetoothDevice device, @NonNull final Data data) {
            final byte[] bytes = data.value;
            if (bytes != null) {
                // The first three bytes form the version as major, minor and patch.
                for (int i = 0; i < bytes.length && i < 3; i++) {
                    // Each byte is shifted into place: for {1, 2, 3} this adds 65536 + 512 + 3 =
                    // 66051. It adds with +=, so the sum equals the packed bytes only when version
                    // is 0 beforehand.
                    connection.gattManager.version += bytes[i] << ((i == 0) ? 16 : ((i == 1) ? 8 : 0));
                }
            }
        }
    }
