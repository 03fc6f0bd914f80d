/*
 * Bond success callback: accepts a BondCallbackAdapter, stores it as a plain ValueListener, and on
 * success calls onValue(null), ignoring which device bonded.
 */
package app.ble.miui;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.xiaomi.wearable.wear.api.BondCallbackAdapter;

import callback.BluetoothDeviceCallback;
import ui.listener.ValueListener;

public final class ResultCallback2 implements BluetoothDeviceCallback {

    public final ValueListener callback;

    public ResultCallback2(BondCallbackAdapter callback) {
        this.callback = callback;
    }

    @Override
    public final void onDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.callback.onValue(null);
    }
}
