/*
 * Casts the argument to ComponentKey and returns the list that
 * NetworkingDeviceListenerStaticConfigProcess.newListForKey builds for it; an argument of any
 * other type throws ClassCastException.
 */
package com.xiaomi.continuity.staticmanager;

import com.xiaomi.continuity.util.ComponentKey;

import java.util.function.Function;

public final class ComponentKeyFunction implements Function{
    @Override
    public final Object apply(Object key) {
        return NetworkingDeviceListenerStaticConfigProcess.newListForKey((ComponentKey) key);
    }
}
