/*
 * Listener contract for hotspot and station events. Through ApEventWrapper, non-null string
 * arguments have already been checked non-empty; the station MAC may still be null or empty.
 */
package com.ixleria.wifi.ap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface IApEventCallback {
    void onApClosed(int errCode);
    void onApManagerDeinited();
    void onApStartFail(int errCode);
    void onApStarted(@NonNull WifiApConfig config);
    void onRemoteStaConnectSuccess(@NonNull String ip, @NonNull String mac);
    void onRemoteStaDisconnect(@NonNull String mac);
    void onStaConnectFail(int errCode);
    void onStaConnectSuccess(int errCode, @NonNull String ipAddr, @Nullable String macAddr);
    void onStaDisconnect(int errCode);
    void onStaManagerDeinited();
}
