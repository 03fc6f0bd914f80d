package com.xiaomi.continuity.netbus;

/** Payloads received on a netbus connection. */
oneway interface IPayloadListener {
    void onReceivePayload(String connectionId, in byte[] data);
}
