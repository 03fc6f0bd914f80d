/*
 * Wraps one listener as an ExecutorHelper.Task. The cast happens inside run, so an object that is
 * not a listener fails only when the task executes.
 */
package com.xiaomi.continuity.identity.device;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;

// Notifies an IDeviceNameChangeListener from the executor
public final class DeviceNameChangeTask implements ExecutorHelper.Task {
    public final Object listener;

    public DeviceNameChangeTask(Object listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((IDeviceNameChangeListener) this.listener).onDeviceNameChanged();
    }
}
