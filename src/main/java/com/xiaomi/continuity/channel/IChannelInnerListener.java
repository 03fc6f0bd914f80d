/*
 * Declares a binder callback contract for channel events and implements both sides of it over
 * android.os.Binder. Proxy flattens each call into a Parcel and sends it with a numbered
 * transaction. Stub.onTransact reads the same fields back in the same order and dispatches to the
 * matching abstract method. _Parcel supplies the null-marker encoding both sides use for
 * Parcelable arguments, and Default implements every method as a no-op. Parcel fields carry no
 * names, so the write order in each Proxy method must stay identical to the read order in its
 * switch case. Every Proxy call is synchronous and reads an exception slot back from the reply.
 */
package com.xiaomi.continuity.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.netbus.PayloadInfo;

public interface IChannelInnerListener extends IInterface {
    /**
     * Interface token that every Proxy call writes and Stub.onTransact checks. Stub also registers
     * itself under it, which is how asInterface finds a same-process object. Changing it on only
     * one side makes enforceInterface reject every call.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.channel.IChannelInnerListener";

    /**
     * Parameters are listed in the order the Proxy writes them: string, typed ServiceName, int,
     * then typed ConfirmInfo.
     */
    void onChannelConfirm(String pkgName, ServiceName serviceName, int reason, ConfirmInfo info) throws RemoteException;

    void onChannelConfirmV2(String pkgName, ServiceName serviceName, int reason, ConfirmInfoV2 info) throws RemoteException;

    void onChannelCreateFailed(String pkgName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException;

    void onChannelCreated(String pkgName, ServiceName serviceName, ChannelInfo info) throws RemoteException;

    void onChannelCreatedV2(String pkgName, ServiceName serviceName, ChannelInfoV2 info) throws RemoteException;

    void onChannelFeatureChanged(String pkgName, int channelId, ChannelFeatureInfo info) throws RemoteException;

    void onChannelRelease(int channelId, int errorCode) throws RemoteException;

    void onReceived(int channelId, byte[] payload, int reason) throws RemoteException;

    /**
     * The file descriptor travels as a typed Parcelable behind a marker int, so a null descriptor
     * arrives as null.
     */
    void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo payloadInfo, int reason) throws RemoteException;

    void onReceivedV2(int channelId, byte[] payload, PayloadInfo payloadInfo, int reason) throws RemoteException;

    void onRequestSocketPort(String pkgName, ServiceName serviceName, int channelId) throws RemoteException;

    void onServerRegisterStatus(ServiceName serviceName, int reason) throws RemoteException;

    /**
     * The only method whose reply carries a value. The string is read from the reply after the
     * exception slot and may be null.
     */
    String getFeatures() throws RemoteException;

    /**
     * Receiving side. A subclass supplies the listener methods, and the Binder framework calls
     * onTransact with the code the Proxy chose.
     */
    abstract class Stub extends Binder implements IChannelInnerListener {
        /**
         * The switch and the Proxy use the literal numbers, not these constants, so renumbering a
         * method must change all three places consistently. The codes do not follow declaration
         * order; for example, 8 for getFeatures sits between 7 and 9.
         */
        static final int TRANSACTION_getFeatures = 8;
        static final int TRANSACTION_onChannelConfirm = 1;
        static final int TRANSACTION_onChannelConfirmV2 = 9;
        static final int TRANSACTION_onChannelCreateFailed = 3;
        static final int TRANSACTION_onChannelCreated = 2;
        static final int TRANSACTION_onChannelCreatedV2 = 13;
        static final int TRANSACTION_onChannelFeatureChanged = 10;
        static final int TRANSACTION_onChannelRelease = 4;
        static final int TRANSACTION_onReceived = 5;
        static final int TRANSACTION_onReceivedSharedMemory = 12;
        static final int TRANSACTION_onReceivedV2 = 11;
        static final int TRANSACTION_onRequestSocketPort = 7;
        static final int TRANSACTION_onServerRegisterStatus = 6;

        /**
         * Returns the Stub itself when obj lives in this process, so calls skip parceling;
         * otherwise it wraps obj in a new Proxy. A null binder yields null rather than a Proxy.
         */
        public static IChannelInnerListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface only finds objects registered through attachInterface with this
            // exact descriptor, as the Stub constructor does.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IChannelInnerListener)) {
                return (IChannelInnerListener) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Registering this object under DESCRIPTOR is what lets asInterface hand it back directly
         * to in-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1 to 16777215 is the Binder user call range, from FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION. Only real method calls must start with the interface token;
            // system codes such as INTERFACE_TRANSACTION carry none.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION is a descriptor query. It is answered in the else branch by
            // writing DESCRIPTOR, with no exception slot.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Java evaluates arguments left to right, so these inline reads consume
                        // the parcel in the written order: string, ServiceName, int, ConfirmInfo.
                        // Every case below relies on the same rule.
                        onChannelConfirm(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), data.readInt(), (ConfirmInfo) _Parcel.readTypedValue(data, ConfirmInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 2:
                        onChannelCreated(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), (ChannelInfo) _Parcel.readTypedValue(data, ChannelInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 3:
                        onChannelCreateFailed(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 4:
                        onChannelRelease(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 5:
                        // createByteArray returns a fresh array, or null when the Proxy wrote a
                        // null array.
                        onReceived(data.readInt(), data.createByteArray(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 6:
                        onServerRegisterStatus((ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 7:
                        onRequestSocketPort(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 8:
                        // The result goes after the exception slot, which is the order
                        // Proxy.getFeatures reads it back.
                        String _result = getFeatures();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    case 9:
                        onChannelConfirmV2(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), data.readInt(), (ConfirmInfoV2) _Parcel.readTypedValue(data, ConfirmInfoV2.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 10:
                        onChannelFeatureChanged(data.readString(), data.readInt(), (ChannelFeatureInfo) _Parcel.readTypedValue(data, ChannelFeatureInfo.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 11:
                        onReceivedV2(data.readInt(), data.createByteArray(), (PayloadInfo) _Parcel.readTypedValue(data, PayloadInfo.CREATOR), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 12:
                        // The descriptor is rebuilt through ParcelFileDescriptor.CREATOR behind
                        // the same present-or-null marker as the other typed values.
                        onReceivedSharedMemory(data.readInt(), (ParcelFileDescriptor) _Parcel.readTypedValue(data, ParcelFileDescriptor.CREATOR), (PayloadInfo) _Parcel.readTypedValue(data, PayloadInfo.CREATOR), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 13:
                        onChannelCreatedV2(data.readString(), (ServiceName) _Parcel.readTypedValue(data, ServiceName.CREATOR), (ChannelInfoV2) _Parcel.readTypedValue(data, ChannelInfoV2.CREATOR));
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes other than 1 to 13 fall back to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Calling side. It wraps a remote IBinder and turns each listener call into a blocking
         * transact with its own pair of Parcels.
         */
        public static class Proxy implements IChannelInnerListener {
            /**
             * The binder being called; asBinder returns it unchanged.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of IChannelInnerListener; returns the same token that every call writes
             * first.
             */
            public String getInterfaceDescriptor() {
                return IChannelInnerListener.DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelConfirm(String pkgName, ServiceName serviceName, int channelId, ConfirmInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _data.writeInt(channelId);
                    _Parcel.writeTypedValue(_data, info);
                    // Flag 0 makes this a two-way call. The calling thread blocks until the
                    // receiver's method returns, so a slow listener stalls the caller.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Reads the status header that the Stub wrote with writeNoException, and
                    // rethrows if the header holds an exception instead.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws. Neither parcel may be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelConfirmV2(String pkgName, ServiceName serviceName, int channelId, ConfirmInfoV2 info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _data.writeInt(channelId);
                    _Parcel.writeTypedValue(_data, info);
                    // The V2 variants have their own codes (9 here, 13 and 11 below), separate
                    // from codes 1, 2 and 5 used by the original methods.
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelCreateFailed(String pkgName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _data.writeInt(channelId);
                    _data.writeInt(errorCode);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelCreated(String pkgName, ServiceName serviceName, ChannelInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    // ServiceName and ChannelInfo each get a marker int, so either may be null.
                    _Parcel.writeTypedValue(_data, info);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelCreatedV2(String pkgName, ServiceName serviceName, ChannelInfoV2 info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _Parcel.writeTypedValue(_data, info);
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelFeatureChanged(String pkgName, int channelId, ChannelFeatureInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeInt(channelId);
                    _Parcel.writeTypedValue(_data, info);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onChannelRelease(int channelId, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeInt(channelId);
                    _data.writeInt(reason);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onReceived(int channelId, byte[] data, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeInt(channelId);
                    // writeByteArray accepts null and writes a length marker, which Stub's
                    // createByteArray turns back into null.
                    _data.writeByteArray(data);
                    _data.writeInt(flag);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onReceivedV2(int channelId, byte[] data, PayloadInfo info, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeInt(channelId);
                    _data.writeByteArray(data);
                    // PayloadInfo goes between the bytes and the flag, matching the read order in
                    // case 11.
                    _Parcel.writeTypedValue(_data, info);
                    _data.writeInt(flag);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo info, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeInt(channelId);
                    // Writing a ParcelFileDescriptor passes the descriptor itself across the
                    // binder, not the file's contents.
                    _Parcel.writeTypedValue(_data, pfd);
                    _Parcel.writeTypedValue(_data, info);
                    _data.writeInt(flag);
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onRequestSocketPort(String pkgName, ServiceName serviceName, int channelId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _data.writeString(pkgName);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _data.writeInt(channelId);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public void onServerRegisterStatus(ServiceName serviceName, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, serviceName);
                    _data.writeInt(reason);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.continuity.channel.IChannelInnerListener
            public String getFeatures() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IChannelInnerListener.DESCRIPTOR);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // Returning inside try still runs finally, so the string is read out of the
                    // reply before the reply is recycled.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Null-aware helpers shared by Proxy and Stub. Every Parcelable argument is preceded by an int
     * marker: 1 when present, 0 when null.
     */
    public static class _Parcel {
        /**
         * Any nonzero marker counts as present; the creator then reads the object's fields from
         * the current parcel position.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * For a null value only the 0 marker is written, and the reader skips the creator. Both
         * sides must use these helpers, or the remaining fields are read from the wrong offsets.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Always writes with flags 0, the form used for call arguments rather than return values.
         */
        public static void writeTypedValue(Parcel parcel, Parcelable val) {
            writeTypedObject(parcel, val, 0);
        }

        /**
         * The raw Creator and the Object return type leave the cast to the caller, as every Stub
         * case does.
         */
        public static Object readTypedValue(Parcel parcel, Parcelable.Creator c) {
            return readTypedObject(parcel, c);
        }
    }

    /**
     * Every listener method does nothing, and getFeatures and asBinder return null. With asBinder
     * returning null, an instance has no binder to pass to another process.
     */
    public static class Default implements IChannelInnerListener {
        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelConfirm(String pkgName, ServiceName serviceName, int channelId, ConfirmInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelConfirmV2(String pkgName, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfoV2) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelCreateFailed(String pkgName, ServiceName serviceName, int channelId, int errorCode) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelCreated(String pkgName, ServiceName serviceName, ChannelInfo info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelCreatedV2(String pkgName, ServiceName serviceName, ChannelInfoV2 info) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelFeatureChanged(String pkgName, int channelId, ChannelFeatureInfo channelFeatureInfo) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onChannelRelease(int channelId, int reason) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onReceived(int channelId, byte[] data, int flag) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onReceivedV2(int channelId, byte[] data, PayloadInfo payloadInfo, int flag) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onReceivedSharedMemory(int channelId, ParcelFileDescriptor pfd, PayloadInfo info, int flag) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onRequestSocketPort(String pkgName, ServiceName serviceName, int port) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public void onServerRegisterStatus(ServiceName serviceName, int reason) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.channel.IChannelInnerListener
        public String getFeatures() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
