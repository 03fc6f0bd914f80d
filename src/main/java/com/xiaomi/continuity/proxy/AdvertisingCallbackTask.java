/*
 * Runnable whose kind selects the work. Kind 0 tells an AdvertisingSetCallbackWrapper that its
 * advertising set stopped, and any other kind has a ScreenoffScanManager re-register its
 * background scans.
 */
package com.xiaomi.continuity.proxy;

public final class AdvertisingCallbackTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public AdvertisingCallbackTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                ((BluetoothLeManager.AdvertisingSetCallbackWrapper) target).notifyAdvertisingSetStopped();
                break;
            default:
                ((ScreenoffScanManager) target).reregisterBackgroundScans();
                break;
        }
    }
}
