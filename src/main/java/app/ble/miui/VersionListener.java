/*
 * Reads a version notification into the DeviceSession behind its ResetAction, storing both a
 * packed integer and a dotted string.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;

public final class VersionListener implements DataReceivedCallback {
        public final ResetAction resetAction;

        public VersionListener(final ResetAction resetAction) {
            this.resetAction = resetAction;
        }

        @Override
        public final void onDataReceived(@androidx.annotation.NonNull final BluetoothDevice device, @NonNull final Data data) {
            final byte[] bytes = data.getValue();
            final StringBuilder sb = new StringBuilder();
            final DeviceSession session = this.resetAction.session;
            if (bytes != null) {
                // The first three bytes form the version as major, minor and patch.
                for (int i = 0; i < bytes.length && i < 3; i++) {
                    // For {1, 2, 3} versionCode grows by 65536 + 512 + 3 = 66051; the += relies on
                    // ResetAction.reset having zeroed it first.
                    session.versionCode += bytes[i] << ((i == 0) ? 16 : ((i == 1) ? 8 : 0));
                    sb.append(bytes[i]);
                    // The dot is skipped only after index 2, so {1, 2, 3} gives "1.2.3" and a
                    // two-byte payload {1, 2} gives "1.2.".
                    if (i != 2) {
                        sb.append(".");
                    }
                }
                session.firmwareVersion = sb.toString();
            }
        }
    }
