/*
 * Runs one start-discovery request for an app on behalf of the service's app-manager binder. The
 * constructor only stores the request. run normalizes the discovery-type bit mask, records the app
 * against the requested types and registers it; on failure it reports an error through the app's
 * server callback. On the app's client it then takes one of two paths. If discovery was already
 * started, it prunes endpoints and disconnected servers for the requested types and updates
 * discovery with them. Otherwise it prepares a fresh start, marks discovery started, begins
 * duration tracking and updates discovery with the client's own setting.
 */
package com.xiaomi.mi_connect_service;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.identity.device.DeviceNameChangeTask;
import com.xiaomi.mi_connect_service.constant.ConnFlags;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.miconnect.report.reporter.impl.ApiDurationReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmDiscDurationReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmDiscTimeoutAction;
import app.callback2.ConnectionCallback;
import app.ble3.Logger2;
import app.remote.LocalAppClient;
import app.remote.RemoteAppClient;
import app.remote2.DiscTypeFilter;
import app.remote2.EndPointIdFilter;
import app.remote2.EndPointRemover;
import app.remote2.LocalAppServer;
import app.remote2.RemoteAppServer;
import text.StringFormatter;
import identity.BaseSession;
import identity.DiscoverySession2;
import identity.MiIdentityManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public final class DiscoveryStartTask implements Runnable {
    public final int appId;
    public final MiConnectService.AppManagerStub stub;
    public final int discoveryFlags;
    /**
     * Raw discovery-type mask as received; run passes it through ConnFlags.normalizeFlags before
     * any bit test.
     */
    public final int discType;

    /**
     * Stored as the client's securityType on a first start; when PriorityTableInit accepts it, it
     * also selects the identity session's verify type.
     */
    public final int verifyType;
    /**
     * Passed to registerApp and, when non-null on a first start, stored as the policy's
     * appPrivSetting.
     */
    public final byte[] payload;

    public final int extra;
    public final int[] paramIds;

    /**
     * Constructor argument order differs from field order: discType, appId,
     * discoveryFlags, payload, extra, paramIds and verifyType.
     */
    public DiscoveryStartTask(MiConnectService.AppManagerStub appManagerStub, int discType, int appId, int discoveryFlags,
            byte[] payload, int extra, int[] paramIds, int verifyType) {
        this.stub = appManagerStub;
        this.discType = discType;
        this.appId = appId;
        this.discoveryFlags = discoveryFlags;
        this.payload = payload;
        this.extra = extra;
        this.paramIds = paramIds;
        this.verifyType = verifyType;
    }

    @Override
    public final void run() {
        MiConnectService.AppManagerStub appManagerStub = this.stub;
        int rawDiscType = this.discType;

        appManagerStub.outer.getClass();
        // discTypes is a bit mask. Bits 1, 64 and 128 each store a value in discoveryAppIds and start the
        // foreground notification. A later put overwrites an earlier one.
        int discTypes = ConnFlags.normalizeFlags(rawDiscType);
        if ((discTypes & 1) != 0) {
            this.stub.outer.discoveryAppIds.put(this.appId, 1);
            this.stub.outer.startForegroundNotification();
        }
        if ((discTypes & 64) != 0) {
            this.stub.outer.discoveryAppIds.put(this.appId, 64);
            this.stub.outer.startForegroundNotification();
        }
        if ((discTypes & 128) != 0) {
            this.stub.outer.discoveryAppIds.put(this.appId, 128);
            this.stub.outer.startForegroundNotification();
        }
        Logger2.info("MiConnectService", "startDiscoveryInner appmgr appId = " + this.appId);
        this.stub.outer.reporter.report(this.appId);
        MiConnectService miConnectService = this.stub.outer;
        int errorCode = 0;
        for (LocalAppServer localAppServer : (List<LocalAppServer>) miConnectService.governorRegistry.serverListView) {
            synchronized (localAppServer) {
                synchronized (localAppServer.remoteClients) {
                    for (RemoteAppClient remoteAppClient : localAppServer.remoteClients) {
                        remoteAppClient.getClass();
                    }
                }
            }
        }
        for (LocalAppClient localAppClient : miConnectService.clientApps) {
            for (RemoteAppServer remoteAppServer : localAppClient.remoteServers) {
                remoteAppServer.getClass();
            }
        }
        // The second argument 2 is also the key used below to look up the server callback; a
        // non-zero result here is the only way errorCode becomes non-zero.
        if (this.stub.outer.registerApp(this.appId, 2, discTypes, this.discoveryFlags, this.payload, this.extra, this.paramIds, 0) != 0) {
            errorCode = ResultCode.ERROR_CODE_START_DISCOVERY_REGISTER_APP.getCode();
        }
        if (errorCode != 0) {
            ConnectionCallback serverCallback = this.stub.outer.getServerCallback(this.appId, 2);
            // With no server callback the failure is dropped without a log line.
            if (serverCallback != null) {
                serverCallback.onConnected(this.appId, errorCode);
                return;
            }
            return;
        }
        LocalAppClient clientApp = this.stub.outer.getClientApp(this.appId);
        // A missing client returns without notifying anyone.
        if (clientApp == null) {
            Logger2.warn("MiConnectService", "client was not found");
            return;
        }
        boolean started;
        // Read under the client's lock, which the server-list cleanup below also takes.
        synchronized (clientApp) {
            started = clientApp.discoveryStarted;
        }
        // Restart path: unlike a first start, it leaves the latch, private setting, session and
        // counters alone and only touches servers tied to the requested types.
        if (started) {
            Logger2.info("LocalAppClient", StringFormatter.concatInt(discTypes, "startDiscoveryTypes discType:"));
            Logger2.info("LocalAppClient", "resetServerOnlineState");
            for (RemoteAppServer server : clientApp.remoteServers) {
                if (server.status == AppServerStatusEnum.CONNECTED) {
                    // Keys of both maps are merged so that a match on either stored or connected
                    // endpoints counts; duplicate keys collapse into one.
                    HashMap hashMap = new HashMap();
                    hashMap.putAll(server.endPoints);
                    hashMap.putAll(server.connectedEndPoints);
                    boolean anyMatch = hashMap.keySet().stream().anyMatch(new DiscTypeFilter(discTypes));
                    Logger2.info("RemoteAppServer", StringAppendHelper.appendBoolean("hasEndpoint return ", anyMatch));
                    if (anyMatch) {
                        // Only the connected flag is cleared; the status stays CONNECTED.
                        server.connected = false;
                        Logger2.detail("LocalAppClient", "reset connected remoteAppServer, id:" + server.serviceType + " endpointId:" + server.requestId);
                    }
                }
            }
            synchronized (clientApp) {
                Logger2.info("LocalAppClient", "clearFoundAppServersDisconnected by discType");
                CopyOnWriteArrayList<RemoteAppServer> copyOnWriteArrayList = clientApp.remoteServers;
                HashSet hashSet = new HashSet();
                // The loop walks the list's copy-on-write snapshot; matched servers are destroyed
                // here and removed from the list only after the pass.
                Iterator<RemoteAppServer> it = copyOnWriteArrayList.iterator();
                while (it.hasNext()) {
                    RemoteAppServer next = it.next();
                    // Applies EndPointRemover to each endpoint entry that EndPointIdFilter accepts
                    // for discTypes.
                    next.endPoints.entrySet().stream().filter(new EndPointIdFilter(discTypes)).forEach(new EndPointRemover(next));
                    // A disconnected server survives this pass while any endpoint remains after
                    // the filtered removal.
                    if (AppServerStatusEnum.DISCONNECTED == next.status && next.endPoints.isEmpty()) {
                        next.destroy();
                        hashSet.add(next);
                    }
                }
                Iterator removedIt = hashSet.iterator();
                while (removedIt.hasNext()) {
                    RemoteAppServer removed = (RemoteAppServer) removedIt.next();
                    Logger2.detail("LocalAppClient", "clear remoteAppServer by discType, id:" + removed.serviceType + " endpointId:" + removed.requestId);
                    copyOnWriteArrayList.remove(removed);
                }
            }
            ((MiConnectService) clientApp.service).discoveryManager.updateDiscovery(discTypes);
            return;
        }
        byte[] privSetting = this.payload;
        int verifyTypeCode = this.verifyType;
        ConnectionCallback connectionCallback = clientApp.callback;
        // Read again without the lock; it is true here only if another thread set the flag after
        // the locked read above, and the app is then told ALREADY_DISCOVERY.
        if (clientApp.discoveryStarted) {
            if (connectionCallback != null) {
                connectionCallback.onConnected(clientApp.appId, ResultCode.ALREADY_DISCOVERY.getCode());
                Logger2.info("LocalAppClient", "startDiscovery ERROR");
                return;
            }
            return;
        }
        Logger2.debug("LocalAppClient", "startDiscovery reset CountDownLatch");
        // Each first start installs a new latch with count 1, replacing any earlier one.
        clientApp.notifyLatch = new CountDownLatch(1);
        // A null payload keeps whatever private setting the policy already has.
        if (privSetting != null) {
            clientApp.getPolicy().appPrivSetting = privSetting;
        }
        if (PriorityTableInit.isValidType(verifyTypeCode)) {
            MiIdentityEnum.VerifyType verifyType = MiIdentityEnum.VerifyType.transToVerifyType(verifyTypeCode);
            MiIdentityManager miIdentityManager = ((MiConnectService) clientApp.service).identityManager;
            MiIdentityEnum.SessionType sessionType = MiIdentityEnum.SessionType.DISCOVER;
            miIdentityManager.getClass();
            // Each start creates a session under a fresh random UUID; the session's listener is
            // replaced and its id is kept on the client.
            BaseSession session = miIdentityManager.createSession(UUID.randomUUID(), sessionType, verifyType);
            ((DiscoverySession2) session).listener = new DeviceNameChangeTask(clientApp);
            clientApp.sessionId = session.sessionId;
        }
        Logger2.info("LocalAppClient", "resetServerUpdateState");
        // A first start clears the connected flag on every CONNECTED server, whatever its endpoint
        // types.
        for (RemoteAppServer server : clientApp.remoteServers) {
            if (server.status == AppServerStatusEnum.CONNECTED) {
                server.connected = false;
                Logger2.detail("LocalAppClient", "reset connected remoteAppServer, id:" + server.serviceType + " endpointId:" + server.requestId);
            }
        }
        synchronized (clientApp) {
            Logger2.info("LocalAppClient", "clearFoundAppServersDisconnected");
            CopyOnWriteArrayList<RemoteAppServer> servers = clientApp.remoteServers;
            HashSet removedServers = new HashSet();
            Iterator<RemoteAppServer> serverIt = servers.iterator();
            while (serverIt.hasNext()) {
                RemoteAppServer candidate = serverIt.next();
                // Here every DISCONNECTED server is destroyed and removed, regardless of its
                // endpoints.
                if (AppServerStatusEnum.DISCONNECTED == candidate.status) {
                    candidate.destroy();
                    removedServers.add(candidate);
                }
            }
            Iterator removedIt = removedServers.iterator();
            while (removedIt.hasNext()) {
                RemoteAppServer removed = (RemoteAppServer) removedIt.next();
                Logger2.detail("LocalAppClient", "clear remoteAppServer, id:" + removed.serviceType + " endpointId:" + removed.requestId);
                servers.remove(removed);
            }
        }
        // Set outside the client lock, after the cleanup; pendingCount restarts at 0.
        clientApp.discoveryStarted = true;
        clientApp.pendingCount = 0;
        clientApp.securityType = verifyTypeCode;
        ApiDurationReporter.lazyInstance.getValue().startApiCall(clientApp.appId, "startDiscovery");
        IdmDiscDurationReporter value = IdmDiscDurationReporter.lazyInstance.getValue();
        int clientAppId = clientApp.appId;
        value.getClass();
        Logger2.detail("DiscDurationReporter", "alloc track appId[" + clientAppId + "]");
        IdmDiscDurationReporter.IdmDiscDurationTracker idmDiscDurationTracker = (IdmDiscDurationReporter.IdmDiscDurationTracker) value.obtainEvent();
        idmDiscDurationTracker.putMetadata(clientAppId, "appid");

        // The key is the tag plus the app id, so app 7 gives DiscDurationReporter7; the event uses
        // the tracker's own timeout and an IdmDiscTimeoutAction bound to this tracker, reporter
        // and app id.
        String eventKey = "DiscDurationReporter" + clientAppId;
        value.scheduleEvent(eventKey, idmDiscDurationTracker, idmDiscDurationTracker.getTimeoutMillis(), new IdmDiscTimeoutAction(idmDiscDurationTracker, value, clientAppId));
        ((MiConnectService) clientApp.service).discoveryManager.updateDiscovery(clientApp.discSetting);
    }
}
