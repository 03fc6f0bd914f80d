/*
 * Callback for device-name changes, delivered through ExecutorHelper tasks.
 */
package com.xiaomi.continuity.identity.device;

public interface IDeviceNameChangeListener {
    void onDeviceNameChanged();
}
