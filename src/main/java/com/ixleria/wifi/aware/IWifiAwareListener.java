/*
 * Declares a listener for Wi-Fi Aware attach results, connection changes, and publish and
 * subscribe outcomes. Unlike IAwareEventCallback, no method carries a reason code. Connection
 * callbacks take only an AwareConnConfig and discovery callbacks only an AwareDiscoveryConfig. The
 * attach, disabled and destroyed-or-canceled callbacks take no arguments.
 */
package com.ixleria.wifi.aware;

public interface IWifiAwareListener {
    void onAwareAttachFailure();

    void onAwareAttachSuccess();

    void onAwareDisabled();

    void onConnectFailure(AwareConnConfig awareConnConfig);

    void onConnectSuccess(AwareConnConfig awareConnConfig);

    void onDestroyedOrCanceled();

    void onDiscoverySuccess(AwareDiscoveryConfig awareDiscoveryConfig);

    void onNetworkDestroyed(AwareConnConfig awareConnConfig);

    void onPeerConnectLost(AwareConnConfig awareConnConfig);

    void onPublishFailure(AwareDiscoveryConfig awareDiscoveryConfig);

    void onPublishStopped(AwareDiscoveryConfig awareDiscoveryConfig);

    void onPublishSuccess(AwareDiscoveryConfig awareDiscoveryConfig);

    void onPublishUpdateSuccess(AwareDiscoveryConfig awareDiscoveryConfig);

    void onServiceConnectLost(AwareConnConfig awareConnConfig);

    void onServiceLost(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeFailure(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeStopped(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeSuccess(AwareDiscoveryConfig awareDiscoveryConfig);

    void onSubscribeUpdateSuccess(AwareDiscoveryConfig awareDiscoveryConfig);
}
