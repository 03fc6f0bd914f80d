/*
 * Packages an endpoint-lost notification, with the affected service ids, as a Runnable for later
 * delivery.
 */
package com.xiaomi.mi_connect_service.wifi;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;

public final class PeerNotifyTask implements Runnable {
    public final com.xiaomi.mi_connect_service.MiConnectListener callback;
    public final EndPoint endPoint;
    public final int[] serviceIds;

    /**
     * Argument order differs from field order: endpoint first, then listener, then ids.
     */
    public PeerNotifyTask(EndPoint endPoint, com.xiaomi.mi_connect_service.MiConnectListener discoveryCallback, int[] serviceIds) {
        this.callback = discoveryCallback;
        this.endPoint = endPoint;
        this.serviceIds = serviceIds;
    }

    /**
     * The listener must implement DiscoveryManager.DiscoveryListener2, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public final void run() {
        ((DiscoveryManager.DiscoveryListener2) this.callback).onEndpointLost(this.endPoint, this.serviceIds);
    }
}
