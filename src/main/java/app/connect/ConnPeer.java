/*
 * Tracks one client app's Wi-Fi connection for one connection type and drives WifiGovernor by that
 * type: 0, 1 and 1024 mean P2P, 2 means soft AP and 3 means station. ConnWifiListener events feed
 * three static helpers. onWifiConfigReady marks the peer created and delivers the config.
 * sendErrorCallback and notifyCallback deinit the governor and report to the app. The flags
 * created and pendingDeinit let a teardown requested during creation wait until creation finishes.
 * releasePeer drops the client binder and removes the peer from ConnManager, and the client's
 * binder death triggers destroyWifi and then releasePeer.
 */
package app.connect;

import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.idm.api.proto.IDMServiceProto.ConnParam;
import com.xiaomi.idm.api.proto.IDMServiceProto.ConnParam.ConnType;
import com.xiaomi.idm.api.proto.IDMServiceProto.WifiConfig;
import com.xiaomi.mi_connect_service.ConnectionCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ServiceListenerAdapter;
import com.xiaomi.mi_connect_service.ServiceMarker;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import java.util.concurrent.ThreadPoolExecutor;

import app.ble3.Logger2;
import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

public final class ConnPeer {

    public final ServiceMarker owner;
    /**
     * This exact listener object is passed to the governor's deinit calls, so it must stay the
     * same for the peer's life.
     */
    public final ConnWifiListener wifiListener = new ConnWifiListener(this);
    public final String appId;
    /**
     * Set true only by onWifiConfigReady. destroyWifi disconnects only while this is true.
     */
    public boolean created;
    public ConnectionCallback callback;
    /**
     * Set when destroyWifi runs before creation finishes; onWifiConfigReady then tears the link
     * down instead of reporting it.
     */
    public boolean pendingDeinit;
    /**
     * Cleared when creation ends in success, error or release.
     */
    public boolean pendingInit;
    public final ConnParam connParam;
    public final int connType;
    public P2pConfig p2pConfig;
    public WifiApConfig apConfig;
    /**
     * Created lazily by ConnWifiListener.onP2pDeviceChanged as a single-thread pool, so
     * ReleaseTasks for this peer run one at a time in order.
     */
    public ThreadPoolExecutor executor;

    /**
     * Runs when the client app's binder dies, so the link and the manager entry do not outlive the
     * app.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public final void binderDied() {
            destroyWifi();
            Logger2.info("ConnPeer", "now releasing peer");
            releasePeer();
        }
    };

    public ConnPeer(String appId, ConnParam connParam, ConnectionCallback connectionCallback, ServiceListenerAdapter owner) {
        this.appId = appId;
        // The raw int is kept, so a type outside 0, 1, 2, 3 and 1024 matches no branch below and
        // makes no governor call.
        this.connType = connParam.getConnTypeValue();
        this.created = false;
        this.pendingDeinit = false;
        this.connParam = connParam;
        this.callback = connectionCallback;
        this.owner = owner;
        try {
            // If linking fails, the error is only logged and the peer works without death
            // notification.
            connectionCallback.asBinder().linkToDeath(this.deathRecipient, 0);
        } catch (RemoteException e) {
            Logger2.error("ConnPeer", e.getMessage(), e);
        }
    }

    /**
     * Deinits by type, then, when a callback exists, releases the peer if releasePeer is true or
     * the type is 1, 1024 or 3. Otherwise it only resets the flags and leaves the manager entry in
     * place. Example: type 2 with false sends onDisconnected and keeps the entry, while type 1
     * with false still releases it. With no callback, nothing is released.
     */
    public static void notifyCallback(ConnPeer connPeer, boolean releasePeer) {
        int connType;
        boolean alwaysRelease = false;
        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
        ConnectionCallback connectionCallback = null;
        connType = connPeer.connType;
        if (connType == 2) {
            wifiGovernor.deinitSoftap(connPeer.wifiListener);
        } else if (connType == 3) {
            wifiGovernor.deinitStation(connPeer.wifiListener);
        } else if (connType == 1 || connType == 1024 || connType == 0 ) {
            wifiGovernor.deinitP2P(connPeer.wifiListener);
        }
        // Read into a local before releasePeer sets the field to null, so onDisconnected still
        // reaches the app after release.
        connectionCallback = connPeer.callback;
        if (connectionCallback == null) {
            Logger2.warn("ConnPeer", "mConnectionCallback == null");
        } else {
                try {
                    alwaysRelease =  connType == 1 || connType == 1024 || connType == 3;
                    if(releasePeer || alwaysRelease) { connPeer.releasePeer();}
                    if(!alwaysRelease && !releasePeer){
                        connPeer.pendingInit = false;
                        connPeer.pendingDeinit = false;
                        connPeer.created = false;
                    }
                    connectionCallback.onDisconnected();
                    Logger2.warn("ConnPeer", "sent callback to APP");
                } catch (RemoteException e) {
                    Logger2.error("ConnPeer", e.getMessage(), e);
                }
         }
    }

    /**
     * Always releases the peer at the end, even with no callback. The error code goes into the
     * message only for types 2 and 3; for P2P types the message carries only the type.
     */
    public static void sendErrorCallback(ConnPeer connPeer, int errCode) {
        connPeer.pendingInit = false;
        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
        ConnectionCallback connectionCallback;
        ConnParam.Builder newBuilder = ConnParam.newBuilder();
        int connType = connPeer.connType;
        newBuilder.setConnTypeValue(connType);
        if (connType == 2) {
            wifiGovernor.deinitSoftap(connPeer.wifiListener);
            newBuilder.setErrCode(errCode);
        } else if (connType == 3) {
            wifiGovernor.deinitStation(connPeer.wifiListener);
            newBuilder.setErrCode(errCode);
        } else if (connType == 1 || connType == 1024 || connType == 0 ) {
            wifiGovernor.deinitP2P(connPeer.wifiListener);
        }
        ConnParam build = newBuilder.build();
        connectionCallback = connPeer.callback;
        if (connectionCallback != null) {
            try {
                // The error travels as a serialized ConnParam through onBytesReceived, not
                // onConnectionInfo.
                connectionCallback.onBytesReceived(build.toByteArray());
            } catch (RemoteException e) {
                Logger2.error("ConnPeer", e.getMessage(), e);
            }
        }
        connPeer.releasePeer();
    }

    /**
     * Marks the peer created even when a teardown is pending, so the destroyWifi call below passes
     * its created check and really disconnects.
     */
    public static void onWifiConfigReady(ConnPeer connPeer, WifiConfig wifiConfig) {
        ConnParam build = ConnParam.newBuilder().setConnTypeValue(connPeer.connType).setConfig(wifiConfig.toByteString()).build();
        connPeer.created = true;
        connPeer.pendingInit = false;
        ConnectionCallback connectionCallback;
        if (connPeer.pendingDeinit) {
            Logger2.warn("ConnPeer", "create succ, but pending uninit");
            connPeer.destroyWifi();
        } else {
            connectionCallback = connPeer.callback;
            if (connectionCallback != null) {
                try {
                    connectionCallback.onConnectionInfo(build.toByteArray());
                } catch (RemoteException e) {
                    Logger2.error("ConnPeer", e.getMessage(), e);
                }
            }
        }

    }

    /**
     * If creation is unfinished, it only records the request and returns. Example: a teardown
     * during creation sets pendingDeinit, then onWifiConfigReady calls this again with created
     * true.
     */
    public final void destroyWifi() {
        if (!this.created) {
            Logger2.debug("ConnPeer", "destroy pending");
            this.pendingDeinit = true;
            return;
        }
        this.pendingDeinit = false;
        WifiGovernor wifiGovernor = MiConnectService.instance.wifiGovernor;
        int i = this.connType;
        if (i == 1024 || i == 1 || i == 0) {
            Logger2.debug("ConnPeer", "destroyP2P");
            wifiGovernor.disconnectP2P();
        } else if (i == 2) {
            Logger2.debug("ConnPeer", "destroyAP");
            wifiGovernor.disconnectSoftap();
        } else if (i == 3) {
            Logger2.debug("ConnPeer", "destroyStation");
            wifiGovernor.disconnectStation();
        }
    }

    /**
     * Unlike sendErrorCallback, this neither deinits the governor nor releases the peer.
     */
    public final void sendError(int err, ConnType connType) {
        Logger2.debug("ConnPeer", "err != WifiGovernorConstant.NORMAL");
        if (this.callback != null) {
            ConnParam build  = ConnParam.newBuilder().setConnType(connType).setErrCode(err).build();
            try {
                this.callback.onBytesReceived(build.toByteArray());
            } catch (RemoteException e) {
                Logger2.error("ConnPeer", e.getMessage(), e);
            }
        }
    }

    /**
     * A null callback marks a peer already released, so a second call returns at once.
     */
    public final void releasePeer() {
        if (this.callback == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("releasePeer AppId: + \"");
        sb.append(this.appId);
        sb.append("\"");
        Logger2.debug("ConnPeer", sb.toString());
        // The death link is removed before the callback is dropped, so a later binder death cannot
        // release the peer again.
        this.callback.asBinder().unlinkToDeath(this.deathRecipient, 0);
        this.callback = null;
        Logger2.warn("ConnPeer", "mConnectionCallback set to null");
        ConnManager managerInstance = ConnManager.getInstance();
        String peerAppId = this.appId;
        int peerConnType = this.connType;
        String peerKey = ConnManager.peerKey(peerConnType, peerAppId);
        ConnManager connManager = managerInstance;
        synchronized (connManager.peers) {
            // A missing key is only logged, which happens when the peer was never stored under
            // peerKey(connType, appId).
            if (connManager.peers.remove(peerKey) == null) {
                StringBuilder notFoundMessage = new StringBuilder("peer not found for :");
                notFoundMessage.append(peerKey);
                Logger2.warn("IDMConnectionManager", notFoundMessage.toString());
            }
        }
        // Flags are reset so a reused object starts clean.
        this.pendingInit = false;
        this.pendingDeinit = false;
        this.created = false;
    }


}
