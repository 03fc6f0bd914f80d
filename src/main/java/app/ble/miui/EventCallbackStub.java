package app.ble.miui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.bluetooth.ipc.IpcEventCallbackStub;

/**
 * The event callback a MiuiBluetoothGatt registers with the peripheral service: it finds the
 * gatt's attributes by UUID string and hands connection state on to the gatt.
 */
public abstract class EventCallbackStub extends IpcEventCallbackStub {
    public final MiuiBluetoothGatt gatt;

    public EventCallbackStub(MiuiBluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public abstract void onPCServiceStatus2(BluetoothDevice device, int status, int newState, long time);

    public abstract BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String charUuid);

    public abstract BluetoothGattDescriptor findDescriptor(String serviceUuid, String charUuid, String descUuid);
}
