/*
 * Binder interface that declares no calls of its own. Stub.asInterface returns null for a null
 * binder, returns the local implementation when queryLocalInterface yields one of this type, and
 * otherwise returns a Proxy whose only job is to hand back the wrapped binder.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IDpsMessageListener extends IInterface {
    public abstract static class Stub extends Binder implements IDpsMessageListener {
        public static IDpsMessageListener asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iface = obj.queryLocalInterface("com.xiaomi.mi_connect_service.IDpsMessageListener");
            if (iface != null && iface instanceof IDpsMessageListener) {
                return (IDpsMessageListener) iface;
            }
            IDpsMessageListener.Stub.Proxy proxy = new IDpsMessageListener.Stub.Proxy();
            proxy.remote = obj;
            return proxy;
        }

        public static final class Proxy implements IDpsMessageListener {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

        }
    }
}
