package com.xiaomi.mi_connect_service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder service of a statically configured app: the service hands it an endpoint intent (code 1, one-way). */
public interface IIDMStaticConfigService extends IInterface {
    void handleIntent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IIDMStaticConfigService {
        public static final class Proxy implements IIDMStaticConfigService {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handleIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.mi_connect_service.IIDMStaticConfigService");
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
