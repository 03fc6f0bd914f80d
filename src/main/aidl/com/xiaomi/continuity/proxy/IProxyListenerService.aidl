package com.xiaomi.continuity.proxy;

/** Events (account changes and the like) that the proxy service hands to an app. */
oneway interface IProxyListenerService {
    void onReceiveEvent(in Intent intent);
}
