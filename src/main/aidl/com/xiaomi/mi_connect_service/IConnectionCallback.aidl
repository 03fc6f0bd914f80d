package com.xiaomi.mi_connect_service;

/** Progress of a connection created by QR code: endpoints found and status changes, as serialized params. */
interface IConnectionCallback {
    void onEndpointFound(in byte[] params);
    void onStatusChanged(in byte[] params);
}
