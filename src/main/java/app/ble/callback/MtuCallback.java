/*
 * Receives a device's new MTU, which the annotation limits to 23 through 517 bytes.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public interface MtuCallback {
    void onMtuChanged(final @NonNull BluetoothDevice device,
                      @IntRange(from = 23, to = 517) final int mtu);
}
