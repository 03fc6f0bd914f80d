package com.xiaomi.continuity.proxy;

/** Registry of the proxy services by name. */
interface IProxyServiceManager {
    IBinder getService(String name);
    boolean isDeclared(String name);
}
