/*
 * Delivers a Data value read from a device, together with the device it came from.
 */
package app.ble.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.xiaomi.android.ble.data.Data;

public interface ReadDataCallback {
    void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data);

}
