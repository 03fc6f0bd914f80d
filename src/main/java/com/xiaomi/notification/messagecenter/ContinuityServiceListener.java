package com.xiaomi.notification.messagecenter;

import androidx.annotation.NonNull;

/**
 * All callbacks default to no-ops, so implementers override only the events they need.
 */
public interface ContinuityServiceListener {
    /**
     * This callback is called when the service binding is established.
     */
    default void onConnected(@NonNull ContinuityServiceManager continuityServiceManager) {}

    /**
     * This callback is called when the service binding is disconnected.
     */
    default void onDisconnected(@NonNull ContinuityServiceManager continuityServiceManager) {}

    /** This callback is called when the binder has died. */
    default void onBinderDied() {}
}
