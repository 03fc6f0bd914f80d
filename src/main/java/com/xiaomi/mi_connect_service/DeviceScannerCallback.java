/*
 * Binder interface for delivering scan results and scan state changes across processes. A caller
 * obtains an implementation through Stub.asInterface: a local object of this type is used
 * directly, and any other binder is wrapped in a Proxy that marshals each call into a one-way
 * transaction. Stub.onTransact unmarshals transactions 1 and 2 in the same field order and invokes
 * the implementation.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceScannerCallback extends IInterface {

    public void onScanResult(int slot, int count, String deviceId) throws RemoteException;
    public void onStateChanged(int slot, int state, int count) throws RemoteException;

    public abstract static class Stub extends Binder implements DeviceScannerCallback {

        public static final class Proxy implements DeviceScannerCallback {

            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onScanResult(int slot, int count, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.mi_connect_service.IDeviceScannerCallback");
                    _data.writeInt(slot);
                    _data.writeInt(count);
                    _data.writeString(deviceId);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed and exceptions thrown on the receiving side are not
                    // reported back.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public final void onStateChanged(int slot, int state, int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.mi_connect_service.IDeviceScannerCallback");
                    _data.writeInt(slot);
                    _data.writeInt(state);
                    _data.writeInt(count);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the token written by the
                    // sender differs from this descriptor.
                    data.enforceInterface("com.xiaomi.mi_connect_service.IDeviceScannerCallback");
                    // Java evaluates arguments left to right, so the reads consume slot, count and
                    // deviceId in the order the proxy wrote them.
                    onScanResult(data.readInt(), data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("com.xiaomi.mi_connect_service.IDeviceScannerCallback");
                    onStateChanged(data.readInt(), data.readInt(), data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static DeviceScannerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface of this type is returned as is; otherwise calls go
            // through a Proxy over the binder.
            IInterface iface = binder.queryLocalInterface("com.xiaomi.mi_connect_service.IDeviceScannerCallback");
            if (iface != null && iface instanceof DeviceScannerCallback) {
                return (DeviceScannerCallback) iface;
            }
            Proxy proxy = new Proxy();
            proxy.remote = binder;
            return proxy;
        }
    }
}
