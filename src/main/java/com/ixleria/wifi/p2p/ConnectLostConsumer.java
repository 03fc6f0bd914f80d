/*
 * Forwards a lost-connection event for one device to the state machine. The state machine, flag
 * and request id are fixed at construction, and only the device arrives later through accept.
 */
package com.ixleria.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.function.Consumer;

public final class ConnectLostConsumer implements Consumer {
    public final WifiP2PManager.P2pStateMachine stateMachine;
    public final boolean forceFlag;
    public final int requestId;

    public ConnectLostConsumer(int requestId, WifiP2PManager.P2pStateMachine stateMachine, boolean forceFlag) {
        this.stateMachine = stateMachine;
        this.forceFlag = forceFlag;
        this.requestId = requestId;
    }

    @Override
    public final void accept(Object device) {
        // The raw Consumer takes an Object, so any argument that is not a WifiP2pDevice fails here
        // with ClassCastException.
        WifiP2PManager.P2pStateMachine.notifyRemoteGcDisconnect(this.stateMachine, this.forceFlag, this.requestId, (WifiP2pDevice) device);
    }
}
