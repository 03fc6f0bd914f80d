/*
 * A Runnable that picks its action by kind: 0 refreshes Wi-Fi capabilities through NetworkMonitor
 * with target as a Context, and any other kind updates target's state as an
 * AdvancedDirectWorkflow.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;

import app.workflow.AdvancedDirectWorkflow;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Target comes before kind here, and a target of the wrong type fails in run with
     * ClassCastException.
     */
    public DispatchRunnable(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NetworkMonitor.updateWifiCapabilities((Context) this.target);
                return;
            default:
                ((AdvancedDirectWorkflow) this.target).state.update();
                return;
        }
    }
}
