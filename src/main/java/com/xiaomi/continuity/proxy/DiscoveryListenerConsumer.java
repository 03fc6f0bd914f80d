/*
 * Consumer that passes each DiscoveryListenerWrapper it receives to
 * NsdManager.discoveryStoppedCallback; other argument types fail the cast.
 */
package com.xiaomi.continuity.proxy;

import java.util.function.Consumer;

public final class DiscoveryListenerConsumer implements Consumer {
    @Override
    public final void accept(Object listener) {
        NsdManager.discoveryStoppedCallback((NsdManager.DiscoveryListenerWrapper) listener);
    }
}
