/*
 * Defines a Binder interface that delivers connection and discovery events for a device,
 * identified by a did string, across processes. On the receiving side, a Stub subclass turns
 * incoming transactions back into method calls. On the calling side, Proxy wraps a remote IBinder
 * and turns each method call into a transaction, so both sides must agree on the descriptor, the
 * transaction numbers and the order of arguments in the parcel. asInterface chooses between the
 * local object and a Proxy, and Default gives a no-op implementation.
 */
package com.xiaomi.wearable.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceStateListener extends IInterface {
    /**
     * Every Proxy call writes this string as the interface token and Stub.onTransact checks it, so
     * both processes must use the identical string.
     */
    String DESCRIPTOR = "com.xiaomi.wearable.core.IDeviceStateListener";

    void onConnectFailure(String did, int errorCode, int step) throws RemoteException;

    void onConnectStart(String did) throws RemoteException;

    void onConnectSuccess(String did) throws RemoteException;

    void onDeviceFound(String did) throws RemoteException;

    void onDeviceLost(String did) throws RemoteException;

    void onDisconnect(String did) throws RemoteException;

    /**
     * Base class for the receiving side: the constructor registers this object under DESCRIPTOR so
     * that queryLocalInterface in the same process finds it.
     */
    public static abstract class Stub extends Binder implements IDeviceStateListener {
        /**
         * onTransact and Proxy use these numbers as literals rather than through these fields, so
         * a code changed here must be changed in both places. The numbers do not follow the order
         * of the method declarations.
         */
        static final int TRANSACTION_onConnectFailure = 3;
        static final int TRANSACTION_onConnectStart = 1;
        static final int TRANSACTION_onConnectSuccess = 2;
        static final int TRANSACTION_onDeviceFound = 6;
        static final int TRANSACTION_onDeviceLost = 5;
        static final int TRANSACTION_onDisconnect = 4;

        public Stub() {
            attachInterface(this, IDeviceStateListener.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the binder's own local object when it lives in this
         * process and implements the interface. Otherwise it returns a Proxy that sends each call
         * through the binder.
         */
        public static IDeviceStateListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IDeviceStateListener.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceStateListener)) {
                return new Proxy(iBinder);
            }
            return (IDeviceStateListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface token is checked only for codes 1 to 16777215, and enforceInterface
            // throws when the caller wrote a different token. Codes outside that range, such as
            // the descriptor query below, are handled without a token.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IDeviceStateListener.DESCRIPTOR);
            }
            // Answers a descriptor query by writing DESCRIPTOR into the reply instead of calling a
            // listener method.
            if (code == 1598968902) {
                reply.writeString(IDeviceStateListener.DESCRIPTOR);
                return true;
            }
            // Each case reads the arguments in the order the matching Proxy method wrote them,
            // calls the implementation, then writes an empty exception header so that
            // readException on the caller side returns normally. Unknown codes go to Binder's
            // default handling.
            switch (code) {
                case 1:
                    onConnectStart(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    onConnectSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    // Java evaluates arguments left to right, so did, errorCode and step are read
                    // in the same order Proxy.onConnectFailure writes them.
                    onConnectFailure(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    onDisconnect(data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    onDeviceLost(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    onDeviceFound(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation that holds the remote binder and forwards each listener call
         * as a blocking transaction.
         */
        public static class Proxy implements IDeviceStateListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IDeviceStateListener.DESCRIPTOR;
            }

            /**
             * Each Proxy method follows the same steps. It obtains request and reply parcels,
             * writes the interface token and arguments, and transacts with flags 0 so the call
             * blocks until the remote side replies. It then rethrows any exception the remote side
             * recorded, and recycles both parcels in finally even when transact or readException
             * throws.
             */
            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onConnectStart(String did) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    data.writeString(did);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onConnectSuccess(String did) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    data.writeString(did);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onConnectFailure(String did, int errorCode, int step) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    // The did, errorCode, step order must match the three reads in onTransact case
                    // 3.
                    data.writeString(did);
                    data.writeInt(errorCode);
                    data.writeInt(step);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onDisconnect(String did) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    data.writeString(did);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onDeviceLost(String did) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    data.writeString(did);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.wearable.core.IDeviceStateListener
            public void onDeviceFound(String did) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IDeviceStateListener.DESCRIPTOR);
                    data.writeString(did);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, for places that need a listener but ignore
     * its events.
     */
    class Default implements IDeviceStateListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onConnectFailure(String did, int errorCode, int step) throws RemoteException {

        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onConnectStart(String did) throws RemoteException {

        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onConnectSuccess(String did) throws RemoteException {

        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onDeviceFound(String did) throws RemoteException {

        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onDeviceLost(String did) throws RemoteException {

        }

        @Override // com.xiaomi.wearable.core.IDeviceStateListener
        public void onDisconnect(String did) throws RemoteException {

        }
    }
}
