/*
 * Reports an RSSI reading for a device, annotated to lie between -128 and 20.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public interface RssiCallback {
    void onRssiRead(final @NonNull BluetoothDevice device,
                    @IntRange(from = -128, to = 20) final int rssi);
}
