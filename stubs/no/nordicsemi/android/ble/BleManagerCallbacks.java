package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE library's device callbacks (the real Nordic library is not on the class
 * path, see BleManagerHandler), told of the device events of this project's GATT managers.
 */
public abstract class BleManagerCallbacks {
    public abstract void onDeviceReady(BluetoothDevice device);
    public abstract void onDeviceDisconnected(BluetoothDevice device);
    public abstract void onDeviceConnecting(BluetoothDevice device);
    public abstract void onDeviceDisconnecting(BluetoothDevice device);
    public abstract void onBonded(BluetoothDevice device);
    public abstract void onBondingFailed(BluetoothDevice device);
    public abstract void onDeviceConnected(BluetoothDevice device);
    public abstract void onBondingRequired(BluetoothDevice device);
    public abstract void onLinkLossOccurred(BluetoothDevice device);
    /** The device is not supported: the link is closed. */
    public abstract void onDeviceNotSupported(BluetoothDevice device);
    public abstract void onError(BluetoothDevice device, String message);
}
