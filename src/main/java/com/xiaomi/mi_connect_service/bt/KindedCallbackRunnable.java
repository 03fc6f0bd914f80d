/*
 * Runnable whose kind picks both the action and the type that target is cast to: 0 stops MiConnect
 * advertising on a BtGovernor, 1 enters an AdvancedDirectWorkflow's state, and any other value
 * resets a ConnectWorkflow.WorkflowState. A mismatched target throws ClassCastException only when
 * the task runs.
 */
package com.xiaomi.mi_connect_service.bt;

import app.channel.ConnectWorkflow;
import app.workflow.AdvancedDirectWorkflow;

public final class KindedCallbackRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public KindedCallbackRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((BtGovernor) target).bleAdvertising.stopMiConnectAdvertising();
                return;
            case 1:
                ((AdvancedDirectWorkflow) target).state.enter();
                return;
            default:
                ((ConnectWorkflow.WorkflowState) target).reset();
                return;
        }
    }
}
