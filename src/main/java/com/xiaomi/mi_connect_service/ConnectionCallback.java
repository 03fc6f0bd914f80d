/*
 * Defines a Binder callback for one connection: incoming bytes, connection info, and
 * disconnection. asInterface returns a local implementation when the binder has one, and otherwise
 * a proxy bound to the raw binder. The proxy writes the interface token, writes the payload if
 * there is one, and issues a one-way transaction. The transaction codes are 1 for
 * onConnectionInfo, 2 for onBytesReceived and 3 for onDisconnected, so the receiving stub must use
 * the same numbering.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectionCallback extends IInterface {
    void onBytesReceived(byte[] bytes) throws RemoteException;

    void onConnectionInfo(byte[] info) throws RemoteException;

    void onDisconnected() throws RemoteException;

    abstract class ConnectionCallbackStub extends Binder implements ConnectionCallback {
        /**
         * A null binder gives null, and a same-process object under the callback descriptor is
         * returned uncast-wrapped. Anything else is wrapped in a fresh proxy.
         */
        public static ConnectionCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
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
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    // Only the interface token is sent, because a disconnect carries no data. Flag
                    // 1 makes the call one-way, so no reply is read.
                    this.binder.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final void onBytesReceived(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    // writeByteArray records the array length before the bytes, so the receiver
                    // can rebuild the array exactly.
                    data.writeByteArray(bytes);
                    this.binder.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }

            }

            public final void onConnectionInfo(byte[] info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.mi_connect_service.IConnectionCallback");
                    data.writeByteArray(info);
                    // Code 1 here must match the receiver's dispatch for connection info.
                    this.binder.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
