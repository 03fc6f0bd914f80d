/*
 * Defines a callback through which a server side reports data received from a device and the
 * outcome of a send on a socket, plus the Binder stub and proxy that carry those two calls.
 * Stub.asInterface gives back the local object in-process and a Proxy otherwise. Proxy parcels the
 * token and arguments under codes 1 and 2, and Stub.onTransact unpacks them in the same order
 * before invoking the implementation. Default ignores both calls.
 */
package com.xiaomi.continuity.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServerSocketDataCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.proxy.IServerSocketDataCallback";

    void onDataReceived(String device, byte[] data) throws RemoteException;

    void onDataSentResult(String device, int socket, int result, int cause) throws RemoteException;

    public static abstract class Stub extends Binder implements IServerSocketDataCallback {
        /**
         * These codes must match the literal numbers Proxy passes to transact, so both must change
         * together.
         */
        static final int TRANSACTION_onDataReceived = 1;
        static final int TRANSACTION_onDataSentResult = 2;

        public Stub() {
            attachInterface(this, IServerSocketDataCallback.DESCRIPTOR);
        }

        public static IServerSocketDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IServerSocketDataCallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof IServerSocketDataCallback)) {
                return new Proxy(obj);
            }
            return (IServerSocketDataCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is enforced only for codes 1 through 16777215; the descriptor query below
            // falls outside that range.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(IServerSocketDataCallback.DESCRIPTOR);
            }
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // createByteArray reads the length-prefixed array that writeByteArray
                        // produced, so a null array sent by Proxy arrives here as null.
                        onDataReceived(data.readString(), data.createByteArray());
                        // The methods return void, yet a no-exception marker is still written,
                        // because Proxy calls readException on every reply.
                        reply.writeNoException();
                        return true;
                    case 2:
                        // Reads device, then socket, result and cause, in Proxy's write order. The
                        // three ints carry no other check, so a change of order on one side would
                        // go unnoticed.
                        onDataSentResult(data.readString(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(IServerSocketDataCallback.DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy implements IServerSocketDataCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IServerSocketDataCallback.DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
            public void onDataReceived(String device, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IServerSocketDataCallback.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeByteArray(data);
                    // Flags 0 makes this a blocking call, so the caller waits until the receiver
                    // has finished handling the data.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
            public void onDataSentResult(String device, int socket, int result, int cause) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IServerSocketDataCallback.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeInt(socket);
                    _data.writeInt(result);
                    _data.writeInt(cause);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null, so it cannot be sent to another process.
     */
    public static class Default implements IServerSocketDataCallback {
        @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
        public void onDataReceived(String device, byte[] data) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.proxy.IServerSocketDataCallback
        public void onDataSentResult(String device, int socket, int result, int cause) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
