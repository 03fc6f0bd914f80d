package com.xiaomi.continuity.proxy;

import android.os.RemoteException;

import com.android.bluetooth.ble.app.MiuiNearbyApi;
import com.xiaomi.continuity.infra.ServiceConnector;

/**
 * Job that returns the scanning state, boxed. A failed remote call throws RemoteException.
 */
public final class BluetoothAppJob implements ServiceConnector.Job {
    @Override
    public final Object run(Object ble) throws RemoteException {
        return ((MiuiNearbyApi)ble).isScanning();
    }
}
