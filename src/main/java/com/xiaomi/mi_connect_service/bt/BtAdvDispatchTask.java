/*
 * Runnable that starts MiConnect advertising through the BtGovernor's bleAdvertising with the
 * stored data and flags, taking the governor's mode when the task runs rather than when it is
 * created.
 */
package com.xiaomi.mi_connect_service.bt;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

public final class BtAdvDispatchTask implements Runnable {
    public final MiConnectAdvData advData;
    public final BtGovernor governor;
    public final int flags;

    public BtAdvDispatchTask(BtGovernor bleGovernor, MiConnectAdvData miConnectAdvData, int i) {
        this.governor = bleGovernor;
        this.advData = miConnectAdvData;
        this.flags = i;
    }

    @Override
    public final void run() {
        BtGovernor governor = this.governor;
        governor.bleAdvertising.startMiConnectAdvertising(this.advData, governor.mode, this.flags);
    }
}
