package com.xiaomi.continuity.netbus;

/**
 * Payloads from the native netbus.
 */
public interface PayloadListener {
    void onReceivePayload(String connectionId, byte[] data);
}
