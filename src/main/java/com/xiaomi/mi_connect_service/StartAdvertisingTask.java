/*
 * Registers an app for advertising and then starts advertising on its local server, as a task
 * handed to an executor. discType is normalised before registration, and serviceData goes to the
 * registration. advData goes only to the server's startAdvertising. If registration returns a
 * nonzero result, the server callback for this app gets an error code and advertising is not
 * attempted. If registration succeeds but no local server exists for the app id, the failure is
 * only logged.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.mi_connect_service.constant.ConnFlags;

import app.remote2.LocalAppServer;
import app.callback2.ConnectionCallback;
import app.ble3.Logger2;

public final class StartAdvertisingTask implements Runnable {

    public final MiConnectService.AppManagerStub handle;
    public final int appId;
    public final int discType;
    public final int advFlags;
    public final byte[] serviceData;
    public final byte[] advData;

    public StartAdvertisingTask(MiConnectService.AppManagerStub handle, int appId, int discType, int advFlags, byte[] serviceData, byte[] advData) {
        this.handle = handle;
        this.appId = appId;
        this.discType = discType;
        this.advFlags = advFlags;
        this.serviceData = serviceData;
        this.advData = advData;
    }

    @Override
    public final void run() {
        ConnectionCallback callback;
        Logger2.info("MiConnectService", "startAdvertising appmgr appId "+ appId + ", discType " + discType);
        MiConnectService instance = MiConnectService.instance;
        MiConnectService service = handle.service;
        // Registration receives the normalised flags, not the raw discType passed in.
        int modDiscType = ConnFlags.normalizeFlags(discType);
        // A result of 0 means success, and any other value is treated as failure.
        int res =  handle.service.registerApp(
                appId,
                1,
                modDiscType,
                advFlags,
                serviceData,
                -1,
                null,
                0);
        if (res != 0) {
            callback = service.getServerCallback(appId, 1);
            // With no registered callback, a registration failure reaches no one and is not
            // logged.
            if (callback != null) {
                ResultCode code = ResultCode.ERROR_CODE_START_ADVERTING_REGISTER_APP;
                callback.onError(appId, code.getCode());
            }
        } else {
            Logger2.info("MiConnectService", "startAdvertising begin");
            LocalAppServer server = service.getServerApp(appId);
            if (server != null) {
                // Advertising starts with advData only after registration has created the server.
                server.startAdvertising(advData);
                Logger2.info("MiConnectService", "startAdvertising end");
            } else {
                Logger2.error("MiConnectService", "server was not found");
            }
        }
    }
}
