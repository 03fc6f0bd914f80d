/*
 * Function that maps an IBinder to an IProxyListenerService through its Stub.asInterface; input
 * that is not an IBinder fails the cast.
 */
package com.xiaomi.continuity.proxy;

import android.os.IBinder;

import java.util.function.Function;

public final class BinderToProxyListenerFunction implements Function {
    @Override
    public final Object apply(Object binder) {
        return IProxyListenerService.Stub.asInterface((IBinder)binder);
    }
}
