/*
 * BLE auth flow that optionally bonds first and then enables notifications. On success,
 * NotificationCallback hands over to sendAppVerify. A bond failure reports 2006, and a
 * notification failure reports 2003 from the listener.
 */
package com.xiaomi.wearable.wear.api;

import androidx.annotation.NonNull;

import com.xiaomi.wearable.core.CoreExtKt;

public final class WearAuthBle extends WearAuthV2 {
    public WearAuthBle(String deviceAddress, byte[] payload, String deviceId, String appKey, boolean createBond, EncryptedWearApiCall call, int source) {
        super(deviceAddress, payload, deviceId, appKey, createBond, call, source);
    }

    @Override
    public void start2(@NonNull final AuthCallback callback) {
        resultCallback = callback;
        // Without createBond the bond step is skipped and notifications are enabled at once; in
        // both cases apiCall must be a BleWearApiCall.
        if (createBond) {
            ((BleWearApiCall) apiCall).ensureBonded(new BondListener() {
                @Override
                public void onBondSuccess() {
                    CoreExtKt.logger.i("WearAuthBLE", "onBondSuccess() called");
                    WearAuthBle.this.enableNotification();
                }

                @Override
                public void onBondFailure(int statusCode) {
                    CoreExtKt.logger.i("WearAuthBLE", "onBondFailure() called with: status = [" + statusCode + "]");
                    resultCallback.onError(2006, "bond failed");
                }
            });
        } else {
            enableNotification();
        }
    }

    public void enableNotification() {
        CoreExtKt.logger.i("WearAuthBLE", "start auth enableNotification");
        // The start time is taken before the request so that NotificationCallback can log how long
        // enabling notifications took.
        long enableNotifyStartTime = System.currentTimeMillis();
        ((BleWearApiCall) this.apiCall).enableNotifications(new NotificationCallback(this, enableNotifyStartTime));
    }
}
