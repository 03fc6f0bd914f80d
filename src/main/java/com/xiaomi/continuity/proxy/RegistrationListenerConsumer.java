/*
 * Consumer that passes each RegistrationListenerWrapper it receives to
 * NsdManager.unregisteredCallback; other argument types fail the cast.
 */
package com.xiaomi.continuity.proxy;

import java.util.function.Consumer;

public final class RegistrationListenerConsumer implements Consumer {
    @Override
    public final void accept(Object listener) {
        NsdManager.unregisteredCallback((NsdManager.RegistrationListenerWrapper) listener);
    }
}
