/*
 * Function that maps an IBinder to an IProxyServiceManager through its Stub.asInterface; input
 * that is not an IBinder fails the cast.
 */
package com.xiaomi.continuity.proxy;

import android.os.IBinder;

import java.util.function.Function;

public final class BinderToServiceManagerFunction implements Function {
    @Override
    public final Object apply(Object binder) {
        return IProxyServiceManager.Stub.asInterface((IBinder)binder);
    }
}
