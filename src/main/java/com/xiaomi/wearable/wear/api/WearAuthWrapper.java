/*
 * BLE auth entry point. It first connects through BleWearApiCall.internalConnect, requesting a
 * bond only for source 1, and reports 2001. It then picks a delegate by the link version: version
 * 0 uses WearAuthV1 and any other version uses WearAuthBle. The delegate receives the same
 * AuthCallback, and cancel forwards to it and drops the reference. Connect failures are reported
 * as 2002, with the raw code in the message.
 */
package com.xiaomi.wearable.wear.api;

import androidx.annotation.NonNull;

import com.xiaomi.wearable.core.ConnectTrackerKt;
import com.xiaomi.wearable.core.CoreExtKt;
import com.xiaomi.wearable.core.client.CipherLogUtils;

public final class WearAuthWrapper extends WearAuthBase {
    public WearAuthBase delegate;
    /**
     * deviceName and deviceAddress2 are passed to WearAuthBle as its device id and app key;
     * nothing in this class assigns them, so callers set them before start2.
     */
    public String deviceName;
    public String deviceAddress2;

    public WearAuthWrapper(String deviceAddress, byte[] payload, boolean createBond, EncryptedWearApiCall call, int source, String deviceId) {
        super(deviceAddress, payload, createBond, call, source, deviceId);
    }

    @Override
    public void cancel() {
        // The base flag is set first, so a connect callback that arrives later stops before it
        // builds a new delegate.
        super.cancel();
        if (this.delegate != null) {
            this.delegate.cancel();
            // Cleared so that a second cancel does not reach the same delegate again.
            this.delegate = null;
        }
    }

    @Override
    public void start2(@NonNull final AuthCallback callback) {
        resultCallback = callback;
        final long startTime = System.currentTimeMillis();
        CoreExtKt.logger.i("WearAuthWrapper", "start auth connect");
        ((BleWearApiCall) this.apiCall).internalConnect(this.source == 1, new ConnectCallback() {
            public void onConnectSuccess() {
                CoreExtKt.logger.i("WearAuthWrapper", "onConnectSuccess called cost = " + (((float) (System.currentTimeMillis() - startTime)) / 1000.0f));
                if (!cancelled) {
                    ConnectTrackerKt.trackConnectTime("internalConnect", System.currentTimeMillis() - startTime);
                    callback.onError(2001, "device connected");
                    // A delegate left from an earlier connect success is cancelled before it is
                    // replaced, so that its cancelled checks stop its reports.
                    if (delegate != null) {
                        delegate.cancel();
                    }
                    int version = apiCall.getVersion();
                    CipherLogUtils.logWithIndex("onConnectSuccess: version = ", version, CoreExtKt.logger, "WearAuthWrapper");
                    // Example: version 0 picks WearAuthV1, built with createBond true and a null
                    // device id, while version 2 picks WearAuthBle with this wrapper's own
                    // settings.
                    if (version == 0) {
                        WearAuthWrapper wearAuthWrapper = WearAuthWrapper.this;
                        wearAuthWrapper.delegate = new WearAuthV1(wearAuthWrapper.deviceAddress, wearAuthWrapper.payload, true, (BleWearApiCall) wearAuthWrapper.apiCall, wearAuthWrapper.source, null);
                    } else {
                        WearAuthWrapper wearAuthWrapper = WearAuthWrapper.this;
                        wearAuthWrapper.delegate = new WearAuthBle(wearAuthWrapper.deviceAddress, wearAuthWrapper.payload, wearAuthWrapper.deviceName, wearAuthWrapper.deviceAddress2, wearAuthWrapper.createBond, (BleWearApiCall) WearAuthWrapper.this.apiCall, WearAuthWrapper.this.source);
                    }
                    WearAuthWrapper.this.delegate.start2(callback);
                }
            }

            public void onConnectFailure(int errorCode, String message) {
                CoreExtKt.logger.i("WearAuthWrapper", "onConnectFailure() called with: status = [" + errorCode + "], cost = " + (System.currentTimeMillis() - startTime));
                ConnectTrackerKt.trackConnectTime("internalConnect", System.currentTimeMillis() - startTime);
                if (!cancelled) {
                    // Whatever the cause, the reported code is 2002 and the raw code appears only
                    // in the message.
                    callback.onError(2002, "connect failed: " + errorCode);
                }
            }
        });
    }
}
