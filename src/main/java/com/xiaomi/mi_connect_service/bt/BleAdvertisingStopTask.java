package com.xiaomi.mi_connect_service.bt;

/**
 * A task posted with its target and a kind; kind 1 stops the BLE governor's MiConnect advertising
 * on the Bluetooth advertiser, in the governor's mode.
 */
public final class BleAdvertisingStopTask implements Runnable {
    public final Object target;
    public final int kind;

    public BleAdvertisingStopTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            BleGovernor governor = (BleGovernor) target;
            governor.btAdvertising.stopMiConnectAdvertising(governor.mode);
        }
    }
}
