/*
 * Reacts to the death of a client's binder for one package. It stops that package's UWB scan when
 * the service has a UWB manager, then removes the package's callback record from the service while
 * holding the shared LOCK.
 */
package com.xiaomi.mi_connect_service;

import android.os.IBinder;
import app.ble3.Logger2;
import app.uwb.task.UwbAdapterManager;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
    public final MiCloseRangeService service;
    public final String packageName;

    public BinderDeathRecipient(MiCloseRangeService service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }

    @Override
    public final void binderDied() {
        UwbAdapterManager uwbAdapterManager = this.service.uwbDevice;
        if (uwbAdapterManager != null) {
            uwbAdapterManager.stopScan(1, this.packageName, null);
        }
        // The record map is changed under MiCloseRangeService.LOCK so the clear-and-remove below
        // runs as one step relative to other code that holds the same lock.
        synchronized (MiCloseRangeService.LOCK) {
            MiCloseRangeService miCloseRangeService = this.service;
            if (miCloseRangeService.callbackRecords.containsKey(this.packageName)) {
                // The callback is cleared before removal, so any code still holding this record
                // sees no callback.
                miCloseRangeService.callbackRecords.get(this.packageName).callback = null;
                miCloseRangeService.callbackRecords.remove(this.packageName);
            } else {
                Logger2.warn(MiCloseRangeService.TAG, "setBinderCallbackMonitor mCallbacks not contain :" + this.packageName);
            }
        }
    }
}
