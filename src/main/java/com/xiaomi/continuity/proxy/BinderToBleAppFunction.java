/*
 * Function that maps a raw IBinder to a MiuiNearbyApi through MiuiNearbyApiStub.asInterface; an
 * argument that is not an IBinder fails the cast.
 */
package com.xiaomi.continuity.proxy;

import android.os.IBinder;

import com.android.bluetooth.ble.app.MiuiNearbyApi;

import java.util.function.Function;

public final class BinderToBleAppFunction implements Function {
    @Override
    public final Object apply(Object binder) {
        return MiuiNearbyApi.MiuiNearbyApiStub.asInterface((IBinder)binder);
    }
}
