/*
 * Defines a Binder IPC contract for a data service and both ends of its wire format. On the
 * service side, Stub.onTransact decodes each incoming Parcel by transaction code and calls the
 * matching abstract method. On the client side, Proxy writes the arguments into a Parcel, makes a
 * blocking transact call and reads back the status and result. The order in which each Proxy
 * method writes values must match the order onTransact reads them. A single static fallback,
 * Proxy.sDefaultImpl, is shared by every proxy and used only when the remote end reports a
 * transaction as unhandled.
 */
package com.jalvero.lumi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * dss data service interface
 */
public interface ILumiDataService extends IInterface {
    /**
     * Interface token written first into every request and checked by enforceInterface on receipt.
     * It comes from the interface's canonical name, so renaming or moving this interface changes
     * the token, and a peer built against the old name will fail the check.
     */
    static final String DESCRIPTOR = ILumiDataService.class.getCanonicalName();

    /**
     * Base class a service extends to receive calls; subclasses supply the seven interface
     * methods, and this class does all the unparceling.
     */
    public static abstract class Stub extends Binder implements ILumiDataService {
        /**
         * Wire identifiers for each method, shared by Proxy and onTransact. Both sides must use
         * identical values, so renumbering breaks compatibility with any peer built on the old
         * numbers.
         */
        static final int TRANSACTION_getDeviceCert = 2;
        static final int TRANSACTION_getLocalDeviceInfo = 1;
        static final int TRANSACTION_publishCommand = 6;
        static final int TRANSACTION_publishStreamData = 7;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterAllCallback = 5;
        static final int TRANSACTION_unregisterCallback = 4;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
         * callers of asInterface get it directly instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder's local interface is an ILumiDataService,
         * that object is returned and calls skip parceling entirely. Otherwise the binder is
         * remote and is wrapped in a new Proxy.
         */
        public static ILumiDataService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return iInterface != null && iInterface instanceof ILumiDataService ? (ILumiDataService) iInterface : (ILumiDataService) new Proxy(iBinder);
        }

        public static ILumiDataService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can take effect once. A second call after a successful one throws, but passing null
         * returns false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(ILumiDataService iLumiDataService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iLumiDataService != null) {
                Proxy.sDefaultImpl = iLumiDataService;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case checks the token, reads arguments in the order Proxy wrote them and calls the
         * implementation. It then writes the no-exception marker, plus the int result for the four
         * methods that return one. Codes not listed go to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The one code tested before the switch is answered by writing the descriptor string
            // back, without checking a token.
            if (code != 1598968902) {
                switch (code) {
                    case TRANSACTION_getLocalDeviceInfo:
                        data.enforceInterface(DESCRIPTOR);
                        int localDeviceInfo = this.getLocalDeviceInfo();
                        reply.writeNoException();
                        reply.writeInt(localDeviceInfo);
                        return true;
                    case TRANSACTION_getDeviceCert:
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray reads the length-prefixed array produced by
                        // writeByteArray, so a null array sent by the client arrives here as null.
                        int deviceCert = this.getDeviceCert(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(deviceCert);
                        return true;
                    case TRANSACTION_registerCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the first readInt is msgId
                        // and the second is len, matching the write order in
                        // Proxy.registerCallback.
                        this.registerCallback(data.readInt(), data.readInt(), ILumiDataCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unregisterCallback:
                        data.enforceInterface(DESCRIPTOR);
                        this.unregisterCallback(data.readInt(), data.readInt(), ILumiDataCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unregisterAllCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // The received binder is turned back into a callback through
                        // ILumiDataCallback.Stub.asInterface; a null binder yields a null
                        // callback.
                        this.unregisterAllCallback(ILumiDataCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_publishCommand:
                        data.enforceInterface(DESCRIPTOR);
                        int publishCommand = this.publishCommand(data.readInt(), data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(publishCommand);
                        return true;
                    case TRANSACTION_publishStreamData:
                        data.enforceInterface(DESCRIPTOR);
                        int publishStreamData = this.publishStreamData(data.readInt(), data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(publishStreamData);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client-side implementation that forwards each call to mRemote as a synchronous
         * transaction.
         */
        public static class Proxy implements ILumiDataService {
            /**
             * Static, so one fallback is shared by all proxies in the process. It is consulted
             * only when transact returns false.
             */
            public static ILumiDataService sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * All proxy methods follow the pattern shown here. They take two pooled parcels, write
             * the token then the arguments, and transact. If the call was unhandled and a fallback
             * exists, they delegate to it. Otherwise readException rethrows any exception the
             * service wrote, and the int result follows.
             */
            public int getDeviceCert(byte[] cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(cmd);
                    // Flags 0 makes this a two-way call, so the thread blocks until the service
                    // replies.
                    boolean handled = mRemote.transact(TRANSACTION_getDeviceCert, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getDeviceCert(cmd);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * No arguments follow the token; the reply carries only the status and one int.
             */
            public int getLocalDeviceInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean handled = mRemote.transact(TRANSACTION_getLocalDeviceInfo, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().getLocalDeviceInfo();
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Writes len, cmd, then buf, the order onTransact reads them. No size check is made
             * here, so callers must keep buf small enough for a single transaction.
             */
            public int publishCommand(int len, int cmd, byte[] buf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(len);
                    data.writeInt(cmd);
                    data.writeByteArray(buf);
                    boolean handled = mRemote.transact(TRANSACTION_publishCommand, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().publishCommand(len, cmd, buf);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Same shape as publishCommand but with dType first. Both ints must stay ahead of the
             * array to match the server's reads.
             */
            public int publishStreamData(int dType, int len, byte[] buf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(dType);
                    data.writeInt(len);
                    data.writeByteArray(buf);
                    boolean handled = mRemote.transact(TRANSACTION_publishStreamData, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().publishStreamData(dType, len, buf);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * The callback travels as its binder, so the service can later call back into this
             * process. A null callback is sent as a null binder. Being void, the reply holds only
             * the exception status.
             */
            public void registerCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msgId);
                    data.writeInt(len);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    // A strong reference keeps the callback's binder alive in the service for as
                    // long as the service holds it.
                    data.writeStrongBinder(callbackBinder);
                    boolean handled = mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(msgId, len, callback);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the callback's binder. It is up to the service what "all" covers.
             */
            public void unregisterAllCallback(ILumiDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    boolean handled = mRemote.transact(TRANSACTION_unregisterAllCallback, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterAllCallback(callback);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors registerCallback's layout exactly, so the service receives msgId, len and
             * callback in the same positions.
             */
            public void unregisterCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msgId);
                    data.writeInt(len);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    boolean handled = mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    if (!handled && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(msgId, len, callback);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Declaration order here does not affect the wire format; only the transaction codes and
     * argument order do.
     */
    int getDeviceCert(byte[] cmd) throws RemoteException;

    int getLocalDeviceInfo() throws RemoteException;

    int publishCommand(int len, int cmd, byte[] buf) throws RemoteException;

    int publishStreamData(int dType, int len, byte[] buf) throws RemoteException;

    void registerCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException;

    void unregisterAllCallback(ILumiDataCallback callback) throws RemoteException;

    void unregisterCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException;

    /**
     * Inert implementation: the int methods return 0 and the void ones do nothing. Passing it to
     * setDefaultImpl makes unhandled transactions yield 0 instead of reading an empty reply.
     */
    class Default implements ILumiDataService {
        @Override
        public int getDeviceCert(byte[] cmd) throws RemoteException {
            return 0;
        }

        @Override
        public int getLocalDeviceInfo() throws RemoteException {
            return 0;
        }

        @Override
        public int publishCommand(int len, int cmd, byte[] buf) throws RemoteException {
            return 0;
        }

        @Override
        public int publishStreamData(int dType, int len, byte[] buf) throws RemoteException {
            return 0;
        }

        @Override
        public void registerCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException {
        }

        @Override
        public void unregisterAllCallback(ILumiDataCallback callback) throws RemoteException {
        }

        @Override
        public void unregisterCallback(int msgId, int len, ILumiDataCallback callback) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // Returns null because this object is not backed by any Binder, so no binder can be
            // passed for it.
            return null;
        }
    }
}
