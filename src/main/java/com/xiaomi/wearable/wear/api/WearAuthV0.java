/*
 * SPP auth flow. It connects the SppWearApi, bonding only for source 1 in the main process, and
 * reports 2001 on success. It then passes the rest to a WearAuthV2Direct, which sends the app
 * verify over the connected link. The follow-up is kept in a volatile field so that cancel can
 * reach it. Connect time is tracked for both success and failure.
 */
package com.xiaomi.wearable.wear.api;

import androidx.annotation.NonNull;

import com.xiaomi.wearable.core.ConnectTrackerKt;
import com.xiaomi.wearable.core.CoreExtKt;

import app.spp.AttributeMapper;

public final class WearAuthV0 extends WearAuthBase {
    /**
     * Set only after a successful connect; cancel forwards to it when it is present.
     */
    private volatile WearAuthV2Direct followUp;
    public WearAuthV0(String deviceAddress, byte[] payload, boolean createBond, EncryptedWearApiCall call, int source, String deviceId) {
        super(deviceAddress, payload, createBond, call, source, deviceId);
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        // The field is read once into a local, so the null check and the cancel act on the same
        // instance.
        WearAuthV2Direct next = followUp;
        if (next != null) {
            next.cancel();
        }
    }

    @Override
    public void start2(@NonNull final AuthCallback callback) {
        resultCallback = callback;
        final long startTime = System.currentTimeMillis();
        CoreExtKt.logger.i("WearAuth", "start auth connect , from = " + this.source);
        final SppWearApi api = (SppWearApi) apiCall;
        // Bonding is only requested for source 1 when running in the main process.
        boolean createBond = false;
        // This local hides the inherited createBond field, so the constructor's bond flag plays no
        // part in the decision here.
        if (this.source == 1) {
            CoreExtKt.getLogger().i("ConnectSource", "connect from main process " + AttributeMapper.isMainProcess);
            createBond = AttributeMapper.isMainProcess;
        }
        api.internalConnect(createBond, new ConnectCallback() {
            public void onConnectSuccess() {
                ConnectTrackerKt.trackConnectTime("internalConnect", System.currentTimeMillis() - startTime);
                CoreExtKt.logger.i("WearAuth", "onConnectSuccess called cost = " + (((float) (System.currentTimeMillis() - startTime)) / 1000.0f));
                if (!cancelled) {
                    // 2001 goes through onError as a progress notice, not a failure; the same
                    // callback then receives the follow-up's results.
                    callback.onError(2001, "device connected");
                    // The follow-up reuses this flow's address, payload, device id, source and
                    // API, with a null app key and createBond true; its start2 goes straight to
                    // sendAppVerify.
                    WearAuthV2Direct next = new WearAuthV2Direct(
                            deviceAddress,
                            payload,
                            deviceId,
                            null, true, api, source);
                    // Stored before start2 so that a cancel arriving during the follow-up can
                    // reach it.
                    followUp = next;
                    next.start2(callback);
                }
            }

            public void onConnectFailure(int errorCode, String message) {
                ConnectTrackerKt.trackConnectTime("internalConnect", System.currentTimeMillis() - startTime);
                CoreExtKt.logger.i("WearAuth", "onConnectFailure() called with: status = [" + errorCode + "], cost = " + (System.currentTimeMillis() - startTime));
                if (!cancelled) {
                    // The raw connect error code is passed on as the reported code, whereas
                    // WearAuthWrapper reports 2002.
                    callback.onError(errorCode, "connect failed: " + errorCode);
                }
            }
        });
    }
}
