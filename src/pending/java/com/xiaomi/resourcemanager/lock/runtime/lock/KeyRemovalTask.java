/*
 * Holds an untyped target and key whose meaning depends on the call: as a Continuation it removes
 * key from a KeyRegistry's entries, and as a FuncV it passes key to
 * LockContentProvider.notifyStatusCallback.
 */
package com.xiaomi.resourcemanager.lock.runtime.lock;

import com.xiaomi.resourcemanager.lock.base.utils.Sugar;

import registry.KeyRegistry;

import tasks.Continuation;
import app.tasks2.Task;

public final class KeyRemovalTask implements Sugar.FuncV, Continuation {
    public final Object key;
    public final Object target;

    public KeyRemovalTask(Object target, Object key) {
        this.target = target;
        this.key = key;
    }

    /**
     * Returns the incoming task unchanged, so the chain continues with the same task after the
     * removal.
     */
    @Override
    public Object then(Task task) {
        KeyRegistry registry = (KeyRegistry) this.target;
        String str = (String) this.key;
        synchronized (registry) {
            registry.entries.remove(str);
        }
        return task;
    }

    @Override
    public void apply() {
        LockContentProvider.notifyStatusCallback((LockContentProvider) this.target, (P2PStatusCallback) this.key);
    }
}
