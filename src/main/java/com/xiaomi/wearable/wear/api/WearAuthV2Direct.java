/*
 * Auth step with no connect, bond or notification stage: start2 stores the callback and calls
 * sendAppVerify directly. WearAuthV0 starts it once its SPP connect succeeds.
 */
package com.xiaomi.wearable.wear.api;

import androidx.annotation.NonNull;

public final class WearAuthV2Direct extends WearAuthV2 {
    public WearAuthV2Direct(String deviceAddress, byte[] payload, String deviceId, String appKey, boolean createBond, EncryptedWearApiCall apiCall, int source) {
        super(deviceAddress, payload, deviceId, appKey, createBond, apiCall, source);
    }

    @Override
    public void start2(@NonNull AuthCallback callback) {
        this.resultCallback = callback;
        sendAppVerify();
    }
}
