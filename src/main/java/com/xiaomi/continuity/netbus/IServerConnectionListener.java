/*
 * Defines a binder callback contract through which a connection server reports five events: a
 * connection needing confirmation, an established connection, a failed connection, a disconnection
 * and a server status change. A sender holds a Proxy, which writes the arguments into a Parcel and
 * sends them with FLAG_ONEWAY, so it does not wait for the receiver. A receiver extends Stub,
 * whose onTransact reads the arguments back in the same order and calls the matching abstract
 * method. The TRANSACTION_ constants pair each Proxy write sequence with its onTransact read
 * sequence. _Parcel encodes nullable Parcelable arguments with a leading presence int, and Default
 * supplies empty implementations.
 */
package com.xiaomi.continuity.netbus;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A server connection event listener, used to accept connections from other devices
 */
public interface IServerConnectionListener extends IInterface {
    /**
     * Proxy writes this string as the interface token of every call, onTransact checks it with
     * enforceInterface, and asInterface uses it as the key for queryLocalInterface, so both
     * processes must use the identical string.
     */
    public static final String DESCRIPTOR = "com.xiaomi.continuity.netbus.IServerConnectionListener";
    /**
     * Proxy sends every callback in this interface one-way, so the caller gets no return value and
     * an exception thrown by the receiving implementation does not reach the caller.
     */
    public void onConfirmRequired(String source, String target, ConnectionInfo connectionInfo) throws RemoteException;

    public void onConnected(String source, String target, ConnectionInfo connectionInfo) throws RemoteException;

    /**
     * Unlike the other connection callbacks, this one carries a connection id string and an int
     * error code instead of a ConnectionInfo, and connectionUserInfo arrives as null when the
     * sender passed null.
     */
    public void onConnectFailed(String source, String target, String connectionId, int error, ConnectionUserInfo connectionUserInfo) throws RemoteException;

    public void onDisconnected(String source, String target, DisconnectionInfo disconnectionInfo) throws RemoteException;

    /**
     * All three arguments are a string and plain ints, so this call needs no _Parcel presence
     * flag.
     */
    public void onServerStatusChanged(String tag, int mediumType, int status) throws RemoteException;
    /**
     * Default implementation for IServerConnectionListener.
     */
    public static class Default implements IServerConnectionListener
    {
        /**
         * Every method of Default has an empty body, so it ignores all events.
         */
        @Override public void onConfirmRequired(String source, String target, ConnectionInfo connectionInfo) throws RemoteException
        {
        }
        @Override public void onConnected(String source, String target, ConnectionInfo connectionInfo) throws RemoteException
        {
        }
        @Override public void onConnectFailed(String source, String target, String connectionId, int error, ConnectionUserInfo connectionUserInfo) throws RemoteException
        {
        }
        @Override public void onDisconnected(String source, String target, DisconnectionInfo disconnectionInfo) throws RemoteException
        {
        }
        @Override public void onServerStatusChanged(String tag, int mediumType, int status) throws RemoteException
        {
        }
        @Override
        public android.os.IBinder asBinder() {
            // A Default instance has no binder behind it, so it cannot be sent to another process
            // as a listener.
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IServerConnectionListener
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return the object itself, which asInterface relies on for in-process calls.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IServerConnectionListener interface,
         * generating a proxy if needed.
         */
        public static IServerConnectionListener asInterface(android.os.IBinder obj)
        {
            // A null binder yields a null listener rather than a Proxy.
            if ((obj==null)) {
                return null;
            }
            // In the same process the local object is returned, so its callbacks run as plain
            // synchronous Java calls on the caller's thread, not as one-way transactions.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IServerConnectionListener))) {
                return ((IServerConnectionListener)iin);
            }
            // For a binder from another process every call goes through the Proxy and is
            // marshalled.
            return new IServerConnectionListener.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            // Only application call codes have their interface token checked, so a parcel carrying
            // a different token is rejected. System codes such as INTERFACE_TRANSACTION skip the
            // check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers a descriptor query from the other side with DESCRIPTOR.
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code)
            {
                // The reads follow the writes in Proxy.onConfirmRequired exactly: source, target,
                // then the presence int and the ConnectionInfo body. Reordering either side
                // misreads every field after the change.
                case TRANSACTION_onConfirmRequired:
                {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    ConnectionInfo _arg2;
                    _arg2 = _Parcel.readTyped(data, ConnectionInfo.CREATOR);
                    this.onConfirmRequired(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onConnected:
                {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    ConnectionInfo _arg2;
                    _arg2 = _Parcel.readTyped(data, ConnectionInfo.CREATOR);
                    this.onConnected(_arg0, _arg1, _arg2);
                    break;
                }
                // Five values are read, with the error int between connectionId and the
                // presence-flagged ConnectionUserInfo, as Proxy.onConnectFailed writes them.
                case TRANSACTION_onConnectFailed:
                {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    int _arg3;
                    _arg3 = data.readInt();
                    ConnectionUserInfo _arg4;
                    _arg4 = _Parcel.readTyped(data, ConnectionUserInfo.CREATOR);
                    this.onConnectFailed(_arg0, _arg1, _arg2, _arg3, _arg4);
                    break;
                }
                case TRANSACTION_onDisconnected:
                {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    DisconnectionInfo _arg2;
                    _arg2 = _Parcel.readTyped(data, DisconnectionInfo.CREATOR);
                    this.onDisconnected(_arg0, _arg1, _arg2);
                    break;
                }
                case TRANSACTION_onServerStatusChanged:
                {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onServerStatusChanged(_arg0, _arg1, _arg2);
                    break;
                }
                default:
                {
                    // Codes that none of these cases handle go to Binder.onTransact, which deals
                    // with the remaining system codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // No reply is written, because every Proxy call is sent one-way with a null reply
            // parcel.
            return true;
        }
        /**
         * Codes are assigned as consecutive offsets from FIRST_CALL_TRANSACTION, 0 through 4.
         * Changing an offset breaks compatibility with a peer built with the other numbering.
         */
        static final int TRANSACTION_onConfirmRequired = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onConnectFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onServerStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        /**
         * Client-side implementation: each method marshals its arguments and transacts on mRemote,
         * and nothing is read back.
         */
        public static class Proxy implements com.xiaomi.continuity.netbus.IServerConnectionListener
        {
            /**
             * This is the remote binder that all calls are sent through; asBinder also returns it.
             */
            private android.os.IBinder mRemote;
            public Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void onConfirmRequired(String source, String target, ConnectionInfo connectionInfo) throws android.os.RemoteException
            {
                // The parcel comes from the pool and is recycled in the finally block, even if
                // writing or transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(target);
                    _Parcel.writeTyped(_data, connectionInfo);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why no reply parcel is passed.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConfirmRequired, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onConnected(String source, String target, ConnectionInfo connectionInfo) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(target);
                    _Parcel.writeTyped(_data, connectionInfo);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onConnectFailed(String source, String target, String connectionId, int error, ConnectionUserInfo connectionUserInfo) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(target);
                    _data.writeString(connectionId);
                    // The error int is written between connectionId and the user info, matching
                    // the read order in onTransact.
                    _data.writeInt(error);
                    _Parcel.writeTyped(_data, connectionUserInfo);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onConnectFailed, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onDisconnected(String source, String target, DisconnectionInfo disconnectionInfo) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(target);
                    _Parcel.writeTyped(_data, disconnectionInfo);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void onServerStatusChanged(String tag, int mediumType, int status) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    _data.writeInt(mediumType);
                    _data.writeInt(status);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onServerStatusChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
    /**
     * Encodes a possibly null Parcelable as a presence int followed by the object's own fields.
     */
    public static class _Parcel {
        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T value, int parcelableFlags) {
            // A non-null value writes 1 and then its contents. A null ConnectionInfo writes only a
            // single 0, and the reader then returns null without calling the CREATOR.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
        private static <T> T readTypedObject(android.os.Parcel parcel,
                android.os.Parcelable.Creator<T> c) {
            // Any nonzero flag counts as present, and the CREATOR then consumes the object's
            // fields from the current position.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }
        public static void writeTyped(android.os.Parcel dest, android.os.Parcelable p) {
            // Objects are always written with flags 0.
            writeTypedObject(dest, p, 0);
        }
        public static <T> T readTyped(android.os.Parcel parcel, android.os.Parcelable.Creator<T> c) {
            return readTypedObject(parcel, c);
        }
    }
}
