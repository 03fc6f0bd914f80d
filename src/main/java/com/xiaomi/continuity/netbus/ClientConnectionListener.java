package com.xiaomi.continuity.netbus;

/**
 * States of a requested connection, from the native netbus.
 */
public interface ClientConnectionListener {
    void onConfirmRequired(String deviceId, String serviceId, ConnectionInfo connectionInfo);

    void onConnected(String deviceId, String serviceId, ConnectionInfo connectionInfo);

    void onConnectFailed(String deviceId, String serviceId, String connectionId, int errorCode,
            ConnectionUserInfo connectionUserInfo);

    void onDisconnected(String deviceId, String serviceId, DisconnectionInfo disconnectionInfo);
}
