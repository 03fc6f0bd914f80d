/*
 * Adapts a raw Function: each argument is cast to String and passed to
 * AdvertisingToken.createServiceSet, whose result is returned, so a non-String argument throws
 * ClassCastException.
 */
package com.xiaomi.continuity.netbus.service;

import java.util.function.Function;

public final class AdvertisingTokenFactory implements Function {
    @Override
    public Object apply(final Object arg) {
        return NetBusService.AdvertisingTokenController.AdvertisingToken.createServiceSet((String) arg);
    }
}
