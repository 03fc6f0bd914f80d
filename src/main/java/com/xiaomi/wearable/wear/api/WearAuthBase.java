/*
 * Base state for the auth flows: device address, payload, bond flag, source, device id and the API
 * call they run on. resultCallback stays null until a subclass's start2 stores it. The volatile
 * cancelled flag lets a cancel from another thread be seen by later async callbacks that check it.
 */
package com.xiaomi.wearable.wear.api;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public abstract class WearAuthBase {
    public final WearApiCall apiCall;
    public final byte[] payload;
    public final String deviceAddress;
    public final boolean createBond;
    public AuthCallback resultCallback;
    public volatile boolean cancelled;
    public final int source;
    public final String deviceId;

    public WearAuthBase(@NonNull String deviceAddress, @NonNull byte[] payload, boolean createBond, @NonNull EncryptedWearApiCall apiCall, int source, String deviceId) {
        this.deviceAddress = deviceAddress;
        this.payload = payload;
        this.createBond = createBond;
        this.apiCall = apiCall;
        this.source = source;
        this.deviceId = deviceId;
    }

    @CallSuper
    public void cancel() {
        // Only sets the flag; callbacks already under way see it the next time they check
        // cancelled.
        cancelled = true;
    }

    @CallSuper
    public abstract void start2(@NonNull AuthCallback authCallback);
}
