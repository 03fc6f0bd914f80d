/*
 * Routes one consumed object to one of three actions, chosen by the kind fixed at construction,
 * with target holding the object that action needs. Kind 0 passes a MacAddress and the target
 * callback to ApChangeWrapper. Kind 1 treats the consumed object as the listener and hands it the
 * target list. Any other kind reads the peer's AppSettings and installs a P2pUpgradeManager on the
 * target RemoteAppServer only when the peer's settings report the upgrade flag as true.
 */
package com.ixleria.wifi.ap;

import android.net.MacAddress;

import app.ble3.Logger2;
import app.remote2.P2pUpgradeManager;
import app.remote2.RemoteAppServer;
import app.state.AppStateListener;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettings;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public final class ApEventDispatcher implements Consumer {
    public final int kind;
    public final Object target;

    public ApEventDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // kind 0: AP client change, kind 1: apps disabled, otherwise: p2p upgrade check on peer settings
    @Override 
    public final void accept(Object obj) {
        int eventKind = this.kind;
        Object targetCallback = this.target;
        switch (eventKind) {
            case 0:
                ApChangeWrapper.notifyCallbackClientConnected((IApChangeCallback) targetCallback, (MacAddress) obj);
                return;
            case 1:
                ((AppStateListener) obj).onAppDisabled((List) targetCallback);
                return;
            default:
                AppSettings appSettings = (AppSettings) obj;
                RemoteAppServer remoteAppServer = (RemoteAppServer) targetCallback;
                // Three checks run in order: WIFI_P2P entry present, PROCESS_UPGRADE key present,
                // then its value. Each failed check only logs and returns, and the value is
                // unboxed only after both keys are confirmed.
                if (!appSettings.commSettings.containsKey(AppCommTypeEnum.COMM_TYPE_WIFI_P2P)) {
                    Logger2.log("RemoteAppServer", "Not need upgrade p2p link process");
                    return;
                } else if (!appSettings.commSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P).containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_PROCESS_UPGRADE)) {
                    Logger2.log("RemoteAppServer", "Peer device not support upgrade p2p link Process again");
                    return;
                } else if (((Boolean)appSettings.commSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P).get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PROCESS_UPGRADE)).booleanValue()) {
                    // Replaces whatever dataSource the server held with a new manager built on the
                    // server's own state machine.
                    remoteAppServer.dataSource = new P2pUpgradeManager(Optional.of(Boolean.TRUE), remoteAppServer.stateMachine);
                    return;
                } else {
                    Logger2.log("RemoteAppServer", "Peer device not support upgrade p2p process");
                    return;
                }
        }
    }
}
