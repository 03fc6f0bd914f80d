/*
 * Runs a deferred call on its owner: kind 0 passes the owner to DataDispatcher.onInit, and any
 * other kind calls callDisconnected(2) on a LevelAppBypassWorkflow owner.
 */
package com.xiaomi.wearable.core.server;

import app.channel.LevelAppBypassWorkflow;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public DispatchRunnable(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DataDispatcher.onInit((DataDispatcher) this.owner);
                return;
            default:
                ((LevelAppBypassWorkflow) this.owner).callDisconnected(2);
                return;
        }
    }
}
