/*
 * Binder interface with no declared calls. Stub.asInterface maps a null binder to null, reuses a
 * local implementation of this type when the binder offers one, and otherwise wraps the binder in
 * a Proxy that just returns it from asBinder.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IIPCDataCallback extends IInterface {

    public static abstract class Stub extends Binder implements IIPCDataCallback {

        public static IIPCDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.xiaomi.mi_connect_service.IIPCDataCallback");
            if (iface != null && iface instanceof IIPCDataCallback) {
                return (IIPCDataCallback) iface;
            }
            Proxy proxy = new Proxy();
            proxy.remote = obj;
            return proxy;
        }

        public static final class Proxy implements IIPCDataCallback {

            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
