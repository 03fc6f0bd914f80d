/*
 * Holds a deferred action chosen by taskType: type 0 passes an AsyncResult and its success
 * listener to AsyncResult.notifySuccessNow, and any other type handles a local accept on a
 * ConnectWorkflow, moving its current state according to the StateInfo's connection level.
 */
package com.xiaomi.continuity.netbus;

import app.ble3.Logger2;

import app.callback3.StateInfo;

import app.channel.ConnectWorkflow;

// Runs the task selected by taskType on the given receiver and payload.
public final class LevelAcceptRunnable implements Runnable {
    public final int taskType;
    public final Object receiver;
    public final Object payload;

    public LevelAcceptRunnable(Object receiver, Object payload, int taskType) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                AsyncResult.notifySuccessNow((AsyncResult) this.receiver, (AsyncResult.OnSuccessListener) this.payload);
                return;
            default:
                ConnectWorkflow appBypassWorkflow = (ConnectWorkflow) this.receiver;
                // Dereferences the receiver, so a null workflow throws NullPointerException before
                // anything is logged.
                appBypassWorkflow.getClass();
                Logger2.e("LevelAppBypassWorkflow", "handleLocalAccept");
                // The "connLevel" extra must be an Integer; 1 leads to onPaired, and any other
                // value, such as 0 or 2, leads to onReady.
                if (((Integer) ((StateInfo) this.payload).getExtra(2, "connLevel")).intValue() == 1) {
                    appBypassWorkflow.currentState.onPaired();
                    return;
                } else {
                    appBypassWorkflow.currentState.onReady();
                    return;
                }
        }
    }
}
