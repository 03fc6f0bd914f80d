package com.xiaomi.wearable.core;

/** Outcome of an unauthenticated connection: the watch's protocol version, or the failure. */
interface IConnectionCallback {
    void onConnected(int version);
    void onConnectFailed(int status, String msg);
}
