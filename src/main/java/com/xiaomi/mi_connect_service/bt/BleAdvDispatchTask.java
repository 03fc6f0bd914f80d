/*
 * Runnable that starts MiConnect advertising through the governor's btAdvertising with the stored
 * data; the governor's mode is read when the task runs, not when it is built.
 */
package com.xiaomi.mi_connect_service.bt;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

public final class BleAdvDispatchTask implements Runnable {
    public final MiConnectAdvData advData;
    public final BleGovernor governor;

    public BleAdvDispatchTask(BleGovernor bleGovernor, MiConnectAdvData miConnectAdvData) {
        this.governor = bleGovernor;
        this.advData = miConnectAdvData;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.governor.btAdvertising.startMiConnectAdvertising(this.advData, this.governor.mode);
    }
}
