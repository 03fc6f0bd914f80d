/*
 * Declares the event callbacks that AwareEventWrapper dispatches and that AwareSysGovernor's
 * forwarder implements, one per connection or discovery event. Connection events carry an
 * AwareConnConfig and discovery events an AwareDiscoveryConfig. Only the failure, disconnect and
 * network-destroyed methods add an int reason, and onAwareDisabled takes no argument.
 */
package com.ixleria.wifi.aware;

public interface IAwareEventCallback {
    void onAwareDisabled();

    void onConnectFail(AwareConnConfig awareConnConfig, int i);

    void onConnectSuccess(AwareConnConfig awareConnConfig);

    void onDisconnect(AwareConnConfig awareConnConfig, int i);

    void onNetworkDestroyed(AwareConnConfig awareConnConfig, int i);

    void onPublishFailed(AwareDiscoveryConfig awareDiscoveryConfig, int i);

    void onPublishStarted(AwareDiscoveryConfig awareDiscoveryConfig);

    void onPublishStopped(AwareDiscoveryConfig awareDiscoveryConfig);

    void onPublishUpdated(AwareDiscoveryConfig awareDiscoveryConfig);

    void onServiceDiscovered(AwareDiscoveryConfig awareDiscoveryConfig);

    void onServiceLost(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeFailed(AwareDiscoveryConfig awareDiscoveryConfig, int i);

    void onSubscribeStarted(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeStopped(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeUpdated(AwareDiscoveryConfig awareDiscoveryConfig);
}
