/*
 * Runnable whose kind picks one of three actions. Kind 0 initializes a ProxyBleAdvertisingService,
 * kind 1 stops a BackgroundScanManager's background scan, and any other kind starts the current
 * state of a ConnectWorkflow.
 */
package com.xiaomi.continuity.proxy;

import app.channel.ConnectWorkflow;

import app.discovery.BackgroundScanManager;

public final class ScanTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ScanTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                ((ProxyBleAdvertisingService) target).applyInit();
                return;
            case 1:
                // Nothing is unregistered without a leManager or while no scan is marked active. A
                // repeated run after a successful unregister does nothing, while a failed
                // unregister leaves scanning true so that a later run tries again.
                BackgroundScanManager scanManager = (BackgroundScanManager)target;
                // The registered flag is cleared only when the scanner reports a successful unregister
                if (scanManager.leManager != null && scanManager.scanning
                        && scanManager.leManager.unregisterBackgroundScan(scanManager.scanCallback) == 1) {
                    scanManager.scanning = false;
                }
                return;
            default:
                ((ConnectWorkflow) target).currentState.onStart();
                return;
        }
    }
}
