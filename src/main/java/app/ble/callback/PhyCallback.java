/*
 * Reports a device's transmit and receive PHY values, as plain ints, after they change.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public interface PhyCallback {
    void onPhyChanged(final @NonNull BluetoothDevice device, final int txPhy, final int rxPhy);
}
