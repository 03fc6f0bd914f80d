/*
 * Receives the interval, latency and supTimeout reported for a Bluetooth device after a connection
 * parameter update, each kept within its annotated range.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public interface ConnectionParamsCallback {
    void onConnectionParamsUpdated(
            final @NonNull BluetoothDevice device,
            @IntRange(from = 6, to = 3200) final int interval,
            @IntRange(from = 0, to = 499) final int latency,
            @IntRange(from = 10, to = 3200) final int supTimeout);
}
