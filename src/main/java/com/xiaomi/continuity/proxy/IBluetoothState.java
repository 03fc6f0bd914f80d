package com.xiaomi.continuity.proxy;

import android.os.RemoteException;

/**
 * Bluetooth adapter state changes, from BluetoothAdapterStateReceiver.
 */
public interface IBluetoothState {
    void onBluetoothState(int state) throws RemoteException;
}
