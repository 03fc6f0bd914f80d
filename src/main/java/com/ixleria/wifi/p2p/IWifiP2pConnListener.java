/*
 * Callbacks for connect, group-create and group-remove outcomes, plus P2P being disabled, info
 * changes and a lost connection.
 */
package com.ixleria.wifi.p2p;

import androidx.annotation.Nullable;

interface IWifiP2pConnListener {
    void onConnectFailure(@Nullable String address, int errCode);
    void onConnectSuccess(@Nullable String address);
    void onConnectionLost();

    void onCreateGroupFailure(int errCode);
    void onCreateGroupSuccess();
    void onP2pDisabled();
    void onP2pInfoChanged();
    void onRemoveGroupSuccess();
}
