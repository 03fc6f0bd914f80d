/*
 * Listener contract for raw Wi-Fi Direct framework results: connection and group changes, this
 * device's info, disconnection, peer lists and the P2P enabled state. Extending ChannelListener
 * adds onChannelDisconnected, so an implementation also hears when the framework channel is lost.
 */
package com.ixleria.wifi.p2p;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface IWifiP2pActionListener extends WifiP2pManager.ChannelListener {
    void onConnectionChanged(@NonNull WifiP2pInfo info, @NonNull WifiP2pGroup group);
    void onDeviceInfoAvailable(@NonNull WifiP2pDevice device);
    void onDisconnected(@Nullable NetworkInfo networkInfo);
    void onGroupInfoChanged(@Nullable WifiP2pInfo info, @Nullable WifiP2pGroup group);
    void onPeersAvailable(@NonNull WifiP2pDeviceList peers);
    void onWifiP2pStatusChanged(boolean isEnabled);
}
