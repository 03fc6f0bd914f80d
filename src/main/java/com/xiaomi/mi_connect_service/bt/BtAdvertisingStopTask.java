package com.xiaomi.mi_connect_service.bt;

/**
 * A task posted with its target and a kind; kind 1 stops the Bluetooth governor's MiConnect
 * advertising on the Bluetooth advertiser, in the governor's mode.
 */
public final class BtAdvertisingStopTask implements Runnable {
    public final Object target;
    public final int kind;

    public BtAdvertisingStopTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            BtGovernor governor = (BtGovernor) target;
            governor.btAdvertising.stopMiConnectAdvertising(governor.mode);
        }
    }
}
