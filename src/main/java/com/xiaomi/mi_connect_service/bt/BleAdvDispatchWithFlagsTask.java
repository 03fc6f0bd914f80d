/*
 * Runnable that starts MiConnect advertising through the governor's bleAdvertising with the stored
 * data and flags. The governor's mode is read when the task runs, so a mode change after posting
 * still applies.
 */
package com.xiaomi.mi_connect_service.bt;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

public final class BleAdvDispatchWithFlagsTask implements Runnable {
    public final MiConnectAdvData advData;
    public final int flags;
    public final BleGovernor governor;

    public BleAdvDispatchWithFlagsTask(BleGovernor bleGovernor, MiConnectAdvData miConnectAdvData, int i) {
        this.governor = bleGovernor;
        this.advData = miConnectAdvData;
        this.flags = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BleGovernor bleGovernor = this.governor;
        bleGovernor.bleAdvertising.startMiConnectAdvertising(this.advData, bleGovernor.mode, this.flags);
    }
}
