/*
 * Holds one of three deferred actions chosen by taskType: notifying an AsyncResult's success
 * listener, starting MiConnect advertising through a BtGovernor, or delivering a DeferredValue
 * into a DeferredResults collector.
 */
package com.xiaomi.continuity.netbus;

import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.bt.BtGovernor;

import app.ble.BtAdvertiser;

import deferred.DeferredResults;

import provider.DeferredValue;

// Runs the task selected by taskType on the given receiver and payload.
public final class MultiTaskRunnable implements Runnable {
    public final int taskType;
    public final Object receiver;
    public final Object payload;

    public MultiTaskRunnable(Object receiver, Object payload, int taskType) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                AsyncResult.notifySuccess((AsyncResult) this.receiver, (AsyncResult.OnSuccessListener) this.payload);
                return;
            case 1:
                BtGovernor btGovernor = (BtGovernor) this.receiver;
                BtAdvertiser btAdvertiser = btGovernor.btAdvertising;
                // The governor's mode is read when the task runs, not when the task was created.
                int mode = btGovernor.mode;
                btAdvertiser.startMiConnectAdvertising((MiConnectAdvData) this.payload, mode);
                return;
            default:
                DeferredResults deferredResults = (DeferredResults) this.receiver;
                DeferredValue deferredValue = (DeferredValue) this.payload;
                // Locks the DeferredResults object so the null check on results and the add form
                // one step for all code locking the same object.
                synchronized (deferredResults) {
                    // While results is null the value is queued in pending and get is not called;
                    // once results exists, get runs under the lock and its value is appended.
                    if (deferredResults.results == null) {
                        deferredResults.pending.add(deferredValue);
                    } else {
                        deferredResults.results.add(deferredValue.get());
                    }
                }
        }
    }
}
