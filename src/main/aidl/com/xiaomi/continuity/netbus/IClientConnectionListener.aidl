package com.xiaomi.continuity.netbus;

import com.xiaomi.continuity.netbus.ConnectionInfo;
import com.xiaomi.continuity.netbus.ConnectionUserInfo;
import com.xiaomi.continuity.netbus.DisconnectionInfo;

/** States of a connection that the app requested. */
oneway interface IClientConnectionListener {
    void onConfirmRequired(String deviceId, String serviceId, in ConnectionInfo connectionInfo);
    void onConnected(String deviceId, String serviceId, in ConnectionInfo connectionInfo);
    void onConnectFailed(String deviceId, String serviceId, String connectionId, int errorCode, in ConnectionUserInfo connectionUserInfo);
    void onDisconnected(String deviceId, String serviceId, in DisconnectionInfo disconnectionInfo);
}
