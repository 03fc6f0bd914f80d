/*
 * Runnable that reports a finished GATT connection upward: when run, it takes a copy of the
 * connected device's endpoint, sets the Bluetooth device from the given GATT handle on that copy,
 * and passes it to the owner's server through onEndPointConnected. Nothing is reported if the
 * endpoint or the GATT handle is null.
 */
package app.timer;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.mi_connect_service.EndPoint;

public final class ConnectTask implements Runnable {
    public final BleAttClient.AttGattCallback owner;
    public final BleAttClient.ConnectedDeviceInfo callback;
    public final BluetoothGatt            gatt;

    public ConnectTask(BleAttClient.AttGattCallback attCallback,
                BleAttClient.ConnectedDeviceInfo connectedDevice,
                BluetoothGatt bluetoothGatt) {
        owner = attCallback;
        callback = connectedDevice;
        gatt = bluetoothGatt;
    }

    @Override
    public final void run() {
        EndPoint endPoint = callback.endPoint;
        if (endPoint != null) {
            BluetoothGatt bluetoothGatt = gatt;
            if (bluetoothGatt != null) {
                EndPoint point = endPoint.copy();
                point.bleDevice = bluetoothGatt.getDevice();
                owner.server.onEndPointConnected(point);
            }
        }
    }
}
