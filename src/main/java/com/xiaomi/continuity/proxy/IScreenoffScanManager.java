/*
 * Defines a Binder interface for querying, restarting, configuring and subscribing to a screen-off
 * scan, together with both ends of its wire protocol. A caller turns an IBinder into an
 * IScreenoffScanManager through Stub.asInterface. That returns the local object when the binder
 * lives in the same process, and otherwise wraps it in Proxy. Proxy writes the interface token and
 * arguments into a Parcel, sends it under a numbered transaction, and reads back an exception
 * marker and an int. On the serving side, Stub.onTransact reads the same fields in the same order,
 * calls the implementation, and writes the marker and result. Default answers every call with 0
 * and has no binder.
 */
package com.xiaomi.continuity.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreenoffScanManager extends IInterface {
    /**
     * Interface token that every Proxy call writes first and that Stub checks. Both sides must use
     * the identical string, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.proxy.IScreenoffScanManager";

    int getScreenoffScanStatus() throws RemoteException;

    int reStartScreenoffScan() throws RemoteException;

    int registerScreenoffScan(IScreenoffScanCallback callback) throws RemoteException;

    int unregisterScreenoffScan(IScreenoffScanCallback callback) throws RemoteException;

    int updateScreenOffScanConfig(int type, String device, int scanInterval) throws RemoteException;

    /**
     * Base class for the serving side. An implementation extends it, and attachInterface in the
     * constructor lets queryLocalInterface find the object, so in-process callers skip parceling
     * entirely.
     */
    public static abstract class Stub extends Binder implements IScreenoffScanManager {
        /**
         * Transaction codes are not in declaration order: register is 1 and status is 4. Proxy
         * passes these same literal numbers to transact, so changing one here without the matching
         * Proxy method would send calls to the wrong handler.
         */
        static final int TRANSACTION_getScreenoffScanStatus = 4;
        static final int TRANSACTION_reStartScreenoffScan = 5;
        static final int TRANSACTION_registerScreenoffScan = 1;
        static final int TRANSACTION_unregisterScreenoffScan = 3;
        static final int TRANSACTION_updateScreenOffScanConfig = 2;

        public Stub() {
            attachInterface(this, IScreenoffScanManager.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A local object whose descriptor matches but which is not
         * an IScreenoffScanManager is still wrapped in a Proxy rather than cast.
         */
        public static IScreenoffScanManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IScreenoffScanManager.DESCRIPTOR);
            if (iin == null || !(iin instanceof IScreenoffScanManager)) {
                return new Proxy(obj);
            }
            return (IScreenoffScanManager) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 16777215 have their token checked. Codes outside that range,
            // including the one answered below, skip enforceInterface.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IScreenoffScanManager.DESCRIPTOR);
            }
            // For this one code the stub replies with the descriptor alone and writes no exception
            // marker.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // The callback arrives as a strong binder and is wrapped by
                        // IScreenoffScanCallback.Stub.asInterface. An in-process callback
                        // therefore comes back as the original object and a remote one as a proxy;
                        // a null binder yields null.
                        int _result = registerScreenoffScan(IScreenoffScanCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    case 2:
                        // Arguments are read in the order Proxy writes them: type, device,
                        // scanInterval. Swapping the order on either side would silently exchange
                        // the two ints.
                        int _result2 = updateScreenOffScanConfig(data.readInt(), data.readString(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result2);
                        return true;
                    case 3:
                        int _result3 = unregisterScreenoffScan(IScreenoffScanCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(_result3);
                        return true;
                    case 4:
                        int _result4 = getScreenoffScanStatus();
                        reply.writeNoException();
                        reply.writeInt(_result4);
                        return true;
                    case 5:
                        int _result5 = reStartScreenoffScan();
                        reply.writeNoException();
                        reply.writeInt(_result5);
                        return true;
                    default:
                        // Unknown codes fall through to Binder, which handles its own reserved
                        // codes and returns false for the rest.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(IScreenoffScanManager.DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IScreenoffScanManager {
            /**
             * Remote binder that every call is sent through; it is set once in the constructor.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IScreenoffScanManager.DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
            public int registerScreenoffScan(IScreenoffScanCallback cb) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IScreenoffScanManager.DESCRIPTOR);
                    _data.writeStrongInterface(cb);
                    // Flags 0 makes the call synchronous, so the thread blocks until the remote
                    // side has written the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the server wrote in place of the
                    // no-exception marker, so the int is read only after a successful call.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
            public int updateScreenOffScanConfig(int type, String device, int scanInterval) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IScreenoffScanManager.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(device);
                    _data.writeInt(scanInterval);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
            public int unregisterScreenoffScan(IScreenoffScanCallback cb) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IScreenoffScanManager.DESCRIPTOR);
                    _data.writeStrongInterface(cb);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
            public int getScreenoffScanStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IScreenoffScanManager.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // Returning from inside try is sound here because the int is read before
                    // finally recycles the reply parcel.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
            public int reStartScreenoffScan() throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IScreenoffScanManager.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Fallback implementation that does nothing: every call returns 0, and asBinder returns null,
     * so it cannot be passed across processes.
     */
    public static class Default implements IScreenoffScanManager {
        @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
        public int registerScreenoffScan(IScreenoffScanCallback cb) throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
        public int updateScreenOffScanConfig(int type, String device, int scanInterval) throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
        public int unregisterScreenoffScan(IScreenoffScanCallback cb) throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
        public int getScreenoffScanStatus() throws RemoteException {
            return 0;
        }

        @Override // com.xiaomi.continuity.proxy.IScreenoffScanManager
        public int reStartScreenoffScan() throws RemoteException {
            return 0;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
