/*
 * Defines a binder callback through which a scanning side reports a process id, lists of scan
 * results, scan on/off state, sensor-hub BLE support and scan failure codes. Stub is the receiving
 * end: onTransact checks the interface token, decodes each call's arguments from the Parcel by
 * transaction code and dispatches to the abstract methods a subclass implements. Proxy2 is the
 * sending end: it writes the same token and arguments in the same order and transacts one-way over
 * the wrapped IBinder. asInterface chooses between the two, so holders of a binder get the
 * interface without caring where it lives. Codes and argument layouts on both sides must stay
 * paired, or the receiver decodes the wrong call or wrong data.
 */
package com.android.bluetooth.ble.app.broadcast;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface MiuiBleAdvertiseCallback extends IInterface {
    void onReportPid(int i) throws RemoteException;

    void onReportScanResult(List<ScanResult> list) throws RemoteException;

    void onReportScanState(boolean state) throws RemoteException;

    void onReportSupportBleInSensorhub(boolean isSupport) throws RemoteException;

    void onScanFailed(int i) throws RemoteException;

    /**
     * Subclass this and implement the five callbacks; the instance is both the local callback
     * object and the binder that remote proxies transact against.
     */
    public abstract class Stub extends Binder implements MiuiBleAdvertiseCallback {
        /**
         * The codes are not in method order: onReportScanResult is 5. onTransact's case labels
         * repeat these numbers as literals, so both places must change together.
         */
        static final int TRANSACTION_onReportPid = 1;
        static final int TRANSACTION_onReportScanResult = 5;
        static final int TRANSACTION_onReportScanState = 2;
        static final int TRANSACTION_onReportSupportBleInSensorhub = 3;
        static final int TRANSACTION_onScanFailed = 4;

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface in asInterface
            // find this object when caller and callee share a process.
            attachInterface(this, "com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
        }

        public static MiuiBleAdvertiseCallback asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
            // In the same process the registered object is returned directly. Otherwise calls go
            // through a Proxy2 that marshals them over binder.
            if (localInterface == null || !(localInterface instanceof MiuiBleAdvertiseCallback)) {
                Proxy2 proxy = new Proxy2();
                proxy.remote = binder;
                return proxy;
            }
            return (MiuiBleAdvertiseCallback) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes from 1 to 16777215 must carry the interface token, and enforceInterface
            // throws when it does not match. The descriptor query code 1598968902 lies above that
            // range, so it is answered without reading a token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
            }
            if (code == 1598968902) {
                // Answers a descriptor query by writing the descriptor string into the reply.
                reply.writeString("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                return true;
            }
            switch (code) {
                case 1:
                    onReportPid(data.readInt());
                    return true;
                case 2:
                    // Booleans travel as ints: any nonzero value reads as true, which matches the
                    // proxy's 1/0 encoding.
                    boolean onReportScanState = data.readInt() != 0;
                    onReportScanState(onReportScanState);
                    return true;
                case 3:
                    boolean onReportSupportBleInSensorhub = data.readInt() != 0;
                    onReportSupportBleInSensorhub(onReportSupportBleInSensorhub);
                    return true;
                case 4:
                    onScanFailed(data.readInt());
                    return true;
                case 5:
                    // Rebuilds the list from the size-prefixed layout that writeTypedList produces
                    // in the proxy; a size of -1 gives a null list.
                    onReportScanResult(data.createTypedArrayList(ScanResult.CREATOR));
                    return true;
                default:
                    // Codes this interface does not define fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy2 implements MiuiBleAdvertiseCallback {
            /**
             * Binder of the receiving side, assigned by asInterface right after construction;
             * every call dereferences it, so it must be set first.
             */
            public IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            // The receiving side writes no reply, so calls are sent one-way.
            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback
            public final void onReportPid(int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                    _data.writeInt(i);
                    // No reply Parcel is passed, so any exception thrown by the receiving
                    // implementation does not come back to this caller.
                    this.remote.transact(TRANSACTION_onReportPid, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback
            public final void onReportScanResult(List<ScanResult> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                    // A null list is written as -1 and a null element as a 0 marker, which
                    // createTypedArrayList on the receiving side turns back into null.
                    _data.writeTypedList(list);
                    this.remote.transact(TRANSACTION_onReportScanResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback
            public final void onReportScanState(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                    // true is sent as 1 and false as 0.
                    _data.writeInt(state ? 1 : 0);
                    this.remote.transact(TRANSACTION_onReportScanState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback
            public final void onReportSupportBleInSensorhub(boolean isSupport) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                    _data.writeInt(isSupport ? 1 : 0);
                    this.remote.transact(TRANSACTION_onReportSupportBleInSensorhub, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback
            public final void onScanFailed(int i) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.bluetooth.ble.app.broadcast.IMiuiBleAdvertiseCallback");
                    _data.writeInt(i);
                    this.remote.transact(TRANSACTION_onScanFailed, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
