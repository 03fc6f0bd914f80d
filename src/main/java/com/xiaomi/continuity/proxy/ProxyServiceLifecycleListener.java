/*
 * Connection callbacks for the proxy service manager; each one defaults to doing nothing, so an
 * implementer overrides only the ones it needs.
 */
package com.xiaomi.continuity.proxy;

import androidx.annotation.NonNull;

public interface ProxyServiceLifecycleListener {

    default void onBinderDied() {

    }

    default void onDisconnected(@NonNull ProxyServiceManager proxyServiceManager) {

    }

    default void onConnected(@NonNull ProxyServiceManager proxyServiceManager) {

    }
}
