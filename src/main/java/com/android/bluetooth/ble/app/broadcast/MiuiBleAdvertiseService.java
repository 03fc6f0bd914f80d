/*
 * Defines the binder interface of a BLE scanning service: clients register a
 * MiuiBleAdvertiseCallback (optionally with a pid), start and stop a scan with filters and
 * settings, ask whether BLE in the sensor hub is supported, and unregister. Proxy2 is the client
 * side; each method writes the interface token, then its arguments, makes a blocking transaction
 * with a code from 1 to 6 and reads the reply header, so an exception raised by the service is
 * rethrown locally. startScan returns nothing; scan results, state and failures arrive through the
 * registered callback interface instead. Stub.asInterface turns a service binder into a usable
 * MiuiBleAdvertiseService.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.le.ScanFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface MiuiBleAdvertiseService extends IInterface {
    boolean isBleInSensorhubSupported() throws RemoteException;

    void registerCallback(MiuiBleAdvertiseCallback miuiBleAdvertiseCallback) throws RemoteException;

    void registerCallbackWithPid(MiuiBleAdvertiseCallback miuiBleAdvertiseCallback, int pid) throws RemoteException;

    void startScan(List<ScanFilter> list, int scanMode, int callbackType, long reportDelayMillis) throws RemoteException;

    void unregisterCallback() throws RemoteException;

    void stopScan() throws RemoteException;

    /**
     * Clients use asInterface to wrap the service binder they obtained.
     */
    public abstract class Stub extends Binder implements MiuiBleAdvertiseService {
        public static final int RESERVED;

        static {
            RESERVED = 0;
        }

        public static MiuiBleAdvertiseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
            // instanceof is false for null, so a binder with no local interface, or whose local
            // object has another type, gets a proxy.
            if (local instanceof MiuiBleAdvertiseService) {
                return (MiuiBleAdvertiseService) local;
            }
            Proxy2 proxy = new Proxy2();
            proxy.remote = binder;
            return proxy;
        }

        public static final class Proxy2 implements MiuiBleAdvertiseService {
            /**
             * Service binder, assigned by asInterface before the proxy is handed out; each call
             * transacts on it.
             */
            public IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final void registerCallback(MiuiBleAdvertiseCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    // Sends the callback's binder as returned by its asBinder, which the service
                    // can later transact on to deliver reports into this process.
                    _data.writeStrongInterface(callback);
                    // Flags 0 makes the call synchronous: it blocks until the service has handled
                    // code 1 and written its reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply; a normal reply
                    // passes silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final void registerCallbackWithPid(MiuiBleAdvertiseCallback callback, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    _data.writeStrongInterface(callback);
                    // The pid follows the callback, so the receiver must read the binder first and
                    // the int second.
                    _data.writeInt(pid);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final boolean isBleInSensorhubSupported() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean value = false;
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // After the exception header the reply holds one int; nonzero means supported,
                    // 0 means not.
                    value = _reply.readInt() != 0;
                    return value;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final void startScan(List<ScanFilter> filters, int scanMode, int callbackType, long reportDelayMillis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    // -1 marks a null list so the receiver can tell it from an empty one, for
                    // which only a 0 count is written.
                    if (filters == null) {
                        _data.writeInt(-1);
                    } else {
                        int i = filters.size();
                        _data.writeInt(i);
                        // Each element is prefixed with a presence marker. For filters [f, null]
                        // the parcel gets 2, then 1 followed by f's fields, then 0.
                        for (int i2 = 0; i2 < i; i2++) {
                            ScanFilter _item = filters.get(i2);
                            if (_item != null) {
                                _data.writeInt(1);
                                _item.writeToParcel(_data, 0);
                            } else {
                                _data.writeInt(0);
                            }
                        }
                    }
                    // The settings follow the filters in fixed order: scanMode, callbackType, then
                    // the delay as a long, and the receiver must read them the same way.
                    _data.writeInt(scanMode);
                    _data.writeInt(callbackType);
                    _data.writeLong(reportDelayMillis);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final void unregisterCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    // Only the token is sent; the call carries no callback, so it says nothing
                    // about which registration to drop.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService
            public final void stopScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseService");
                    // Sends only the token; any error the service reports is rethrown by
                    // readException below.
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
