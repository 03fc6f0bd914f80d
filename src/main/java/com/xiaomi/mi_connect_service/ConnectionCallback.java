package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for one connection. Codes 1, 2 and 3 map to onConnectionInfo, onBytesReceived
 * and onDisconnected and must match the stub side.
 */
public interface ConnectionCallback extends IInterface {
    void onBytesReceived(byte[] bArr) throws RemoteException;

    void onConnectionInfo(byte[] bArr) throws RemoteException;

    void onDisconnected() throws RemoteException;

    abstract class ConnectionCallbackStub extends Binder implements ConnectionCallback {
        public static ConnectionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A same-process binder returns the local object directly.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.xiaomi.mi_connect_service.IConnectionCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ConnectionCallback)) {
                return (ConnectionCallback) queryLocalInterface;
            }
            ConnectionCallbackProxy proxy = new ConnectionCallbackProxy();
            proxy.binder = iBinder;
            return proxy;
        }


        public static final class ConnectionCallbackProxy implements ConnectionCallback {
            public IBinder binder;

            public final void onDisconnected() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    // One-way call with no reply parcel, so the remote handler's failures are not
                    // seen here.
                    this.binder.transact(3, obtain, null, 1);
                } finally {
                    // Recycling in finally returns the parcel even when transact throws.
                    obtain.recycle();
                }
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final void onBytesReceived(byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    // writeByteArray accepts null, writing length -1, so a null array reaches the
                    // receiver as null.
                    obtain.writeByteArray(bArr);
                    this.binder.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }

            }

            public final void onConnectionInfo(byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    obtain.writeByteArray(bArr);
                    this.binder.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }

            }
        }
    }
}
