/*
 * Runnable that runs one of two deliveries, chosen by taskType, with untyped fields that each case
 * casts. Case 0 handles a P2P connection success. It saves a new remote endpoint, or refreshes a
 * known one whose MAC or SSID changed, through the EndPointStore singleton. Every other taskType
 * hands a call result to the callback in payload. In that branch target is the outer h_2$a_2$a and
 * extra is the response. The caller must pair taskType with the matching object types, or the
 * casts throw ClassCastException.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import app.remote2.LocalAppServer;
import app.endpoint2.EndPointEntity;
import wifi.p2p.governor.P2pConfig;
import app.ble3.Logger2;
import app.ble3.CryptoUtil2;

import java.io.IOException;

import retrofit2.h_2$a_2$a;

public final class ResultDispatchTask implements Runnable {
    public final Object extra;
    public final Object payload;
    public final Object target;
    public final int taskType;

    public ResultDispatchTask(Object target, Object payload, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
        this.extra  = extra;
    }

    @Override
    public final void run() {
        retrofit2.h_2.a_2 call;
        int type = this.taskType;
        Object target = this.target;
        Object payload = this.payload;
        Object extra = this.extra;
        switch (type) {
            case 0:
                // P2P connection established: remember the remote client's endpoint
                ServiceListenerAdapter listener = (ServiceListenerAdapter) target;
                String idHash = (String) extra;
                P2pConfig p2pConfig = (P2pConfig) payload;
                Logger2.warn("MiConnectService", "MiConnect onP2PConnectSucc");
                MiConnectService service = listener.outer.getService();
                MiConnectService instance = MiConnectService.instance;
                // Only local server id 3 is consulted. If it is absent, the task returns with no
                // effect.
                LocalAppServer localAppServer = service.getServerApp(3);
                if (localAppServer != null) {
                    Logger2.verbose("LocalAppServer", "LocalAppServer.onP2PConnectSucc MiConnect onP2PConnectSucc: " + idHash + " p2pConfig=" + p2pConfig);
                    // The started flag absorbs duplicate notifications. It is set before the
                    // idHash length check, so even a rejected short hash marks the server started.
                    if (localAppServer.started) {
                        Logger2.warn("LocalAppServer", "remote client already connected, duplicated notify!");
                        return;
                    }
                    Logger2.debug("LocalAppServer", "new remote client, save EndPoint to storage");
                    localAppServer.started = true;
                    // The stored key uses only the first three characters of idHash. For example,
                    // "abcdef" is keyed by the bytes of "abc".
                    if (idHash.length() < 3) {
                        Logger2.error("LocalAppServer", "onP2PConnectSucc illeagal idHash length "+ idHash.length());
                        return;
                    }

                    EndPoint endpointToStore = new EndPoint(AppDiscTypeEnum.IP_P2P);
                    EndPointStore endPointStore = EndPointStore.InstanceHolder.instance;
                    // The lookup key is built the same way as the id hash set on a new record, so
                    // a later connection from the same client finds this record.
                    EndPointEntity endPointRecord = endPointStore.getEndPoint(idHash.substring(0, 3).getBytes());
                    if (endPointRecord == null) {
                        Logger2.info("LocalAppServer", "first-time connected to new remote client who has wifi p2pGO");
                        endpointToStore.setIdHash(idHash.substring(0,3).getBytes());
                        // A first-time client is recorded with version 3.0, security mode 3 and
                        // the P2P MAC. Its ssid and a password derived from the MAC go to
                        // storeEndPoint along with 8.
                        endpointToStore.versionMajor = (byte) 3;
                        endpointToStore.versionMinor = (byte) 0;
                        endpointToStore.wifiMac = p2pConfig.macAddress;
                        endpointToStore.securityMode = (byte) 3;

                        endPointStore.storeEndPoint(
                                MyApplication.getContext(),
                                endpointToStore,
                                8,
                                p2pConfig.ssid,
                                CryptoUtil2.generateInitPassword(p2pConfig.macAddress));
                    } else {
                        Logger2.info("LocalAppServer", "non-first-time connected to known remote client who has wifi p2pGO");
                        // An existing record is rewritten only if the MAC or the SSID differs. The
                        // SSID is kept in the model field and the derived password in deviceId,
                        // and both are refreshed with the address.
                        if (!p2pConfig.macAddress.equals(endPointRecord.address) || !p2pConfig.ssid.equals(endPointRecord.model)) {
                            Logger2.error("LocalAppServer", "MacAddr or ssid are changed from last saved endpoint!");
                            endPointRecord.address =p2pConfig.macAddress;
                            endPointRecord.deviceId = CryptoUtil2.generateInitPassword(endPointRecord.address);
                            endPointRecord.model = p2pConfig.ssid;
                            // This path saves asynchronously, unlike the direct storeEndPoint call
                            // for a new record.
                            endPointStore.storeEndPointAsync(MyApplication.getContext(), endPointRecord);
                        }
                    }
                }
                return;
            default:
                // Deliver a call result on the callback executor, reporting cancellation as a failure
                call = ((h_2$a_2$a) target).this$0;
                retrofit2.z_2 response = (retrofit2.z_2) extra;
                retrofit2.d_2 cb = (retrofit2.d_2) payload;
                // When call.b reports cancelled, cb.a gets the call and a new IOException, even if
                // a response exists. Otherwise cb.b gets the call and the response.
                if (call.b.isCanceled()) {
                    cb.a(call, new IOException("Canceled"));
                    return;
                } else {
                    cb.b(call, response);
                    return;
                }
        }
    }
}
