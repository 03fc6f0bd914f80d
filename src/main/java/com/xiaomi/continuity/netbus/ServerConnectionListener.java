package com.xiaomi.continuity.netbus;

/**
 * States of incoming connections and of the connection server, from the native netbus.
 */
public interface ServerConnectionListener extends ClientConnectionListener {
    void onServerStatusChanged(String serviceId, int status, int reason);
}
