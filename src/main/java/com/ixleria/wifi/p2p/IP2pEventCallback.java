/*
 * Declares the events the P2P layer reports to its listeners: group-owner creation and removal,
 * client connect, failure and loss, remote clients joining or leaving a local group, config
 * refreshes and manager teardown. Failure and loss events carry an int error code.
 */
package com.ixleria.wifi.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface IP2pEventCallback {
    void onGcConnectFail(@Nullable WifiP2pConfig config, int errCode);
    void onGcConnectSuccess(WifiP2pConfig config);
    void onGcDisconnect(int errCode);

    void onGoCreateFail(@Nullable WifiP2pConfig config, int errCode);
    void onGoCreateSuccess(WifiP2pConfig config);
    void onGoRemoved(int errCode);

    void onP2pInfoUpdated(@Nullable WifiP2pConfig config);
    void onP2pManagerDeinited(boolean isGo);
    void onRemoteGcConnectSuccess(@Nullable String deviceName, @NonNull String ipAddr, @NonNull String macAddr, int transferMod);
    void onRemoteGcDisconnect(int errCode, @Nullable String deviceName, @NonNull String ipAddr, @NonNull String macAddr);
}
