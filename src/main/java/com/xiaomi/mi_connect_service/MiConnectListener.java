package com.xiaomi.mi_connect_service;

/**
 * Discovery events a governor hands to the service (DiscoveryManager.DiscoveryListener2).
 */
public interface MiConnectListener {
    void onDiscoveryResult(int discType, int result, int[] apps);

    void onEndpointFound(EndPoint endPoint, MiConnectAdvData advData);

    void onEndpointLost(EndPoint endPoint, int[] apps);
}
