package androidx.activity;

import com.xiaomi.mi_connect_service.bt.BleGovernor;

/**
 * A task posted with its target and a kind; kind 1 stops the BLE governor's MiConnect advertising
 * on the Bluetooth advertiser, in the governor's mode.
 */
public final class b_2 implements Runnable {
    public final Object target;
    public final int kind;

    public b_2(Object target, int kind) {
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
