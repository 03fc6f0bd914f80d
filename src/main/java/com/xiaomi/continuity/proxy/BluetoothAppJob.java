/*
 * ServiceConnector job that asks the connected MiuiNearbyApi whether it is scanning; a
 * RemoteException from that call propagates out of run to whoever runs the job.
 */
package com.xiaomi.continuity.proxy;

import android.os.RemoteException;

import com.android.bluetooth.ble.app.MiuiNearbyApi;
import com.xiaomi.continuity.infra.ServiceConnector;

public final class BluetoothAppJob implements ServiceConnector.Job<MiuiNearbyApi, Boolean> {
    @Override
    public final Boolean run(MiuiNearbyApi ble) throws RemoteException {
        return ble.isScanning();
    }
}
