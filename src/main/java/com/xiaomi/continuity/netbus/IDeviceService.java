/*
 * Defines a binder IPC contract for asking about devices, services, link addresses, QoS and
 * position, where every call is one-way and any answer comes back later through a ResultReceiver
 * that the caller passes in. A client turns an IBinder into an IDeviceService with
 * Stub.asInterface and gets either the local Stub or a Proxy. The Proxy writes the interface token
 * and each argument into a Parcel and sends it with a transaction code. On the service side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method. Nullable Parcelable arguments pass through _Parcel, which puts a
 * presence flag in front of each one.
 */
package com.xiaomi.continuity.netbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * No method returns a value, so any result has to reach the caller through the ResultReceiver
 * argument.
 */
public interface IDeviceService extends android.os.IInterface {

    /**
     * Service-side base class: a concrete subclass supplies the fourteen methods, and the binder
     * framework calls onTransact, which unpacks each incoming call into one of them.
     */
    public static abstract class Stub extends Binder implements IDeviceService {

        /**
         * These codes identify each method on the wire: Proxy sends them and onTransact switches
         * on them, so both ends must agree. Renumbering or reusing a code would make a peer built
         * with the other numbering run the wrong method and misread its arguments. Code 1 equals
         * IBinder.FIRST_CALL_TRANSACTION, so all fourteen fall in the range where onTransact
         * checks the token.
         */
        static final int TRANSACTION_getDeviceInfo = 1;
        static final int TRANSACTION_getAllDeviceList = 2;
        static final int TRANSACTION_getDeviceList = 3;
        static final int TRANSACTION_getServiceList = 4;
        static final int TRANSACTION_getDeviceLinkAddress = 5;
        static final int TRANSACTION_getLocalDeviceInfo = 6;
        static final int TRANSACTION_getLocalDeviceLinkAddress = 7;
        static final int TRANSACTION_getDeviceLinkAddressList = 8;
        static final int TRANSACTION_getDeviceQosInfo = 9;
        static final int TRANSACTION_getDeviceInfoV2 = 10;
        static final int TRANSACTION_getAllDeviceListV2 = 11;
        static final int TRANSACTION_getDeviceListV2 = 12;
        static final int TRANSACTION_getLocalDeviceInfoV2 = 13;
        static final int TRANSACTION_getDevicePositionInfo = 14;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder is a Stub in this process,
         * queryLocalInterface returns that object and calls become direct Java calls with no
         * parceling. For a remote binder the lookup yields null and the binder is wrapped in a new
         * Proxy on every call.
         */
        public static IDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (iInterface == null || !(iInterface instanceof IDeviceService)) {
                    return new Proxy(binder);
                } else {
                    return (IDeviceService) iInterface;
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder object, so handing it out as an IBinder exposes its
            // onTransact to callers in other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 (IBinder.FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION)
            // must start with the token that Proxy writes through writeInterfaceToken.
            // enforceInterface throws SecurityException when the token is missing or different, so
            // a parcel built for another interface is rejected before any argument is read. System
            // codes such as INTERFACE_TRANSACTION lie above this range and skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers a remote caller's descriptor query, such as IBinder.getInterfaceDescriptor
            // called on a proxy binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case reads fields in exactly the order the matching Proxy method wrote them. A
            // Parcel has no field names, so swapping two reads, such as the deviceId and
            // accountKey strings of code 8, would silently give each value to the wrong parameter.
            // No case writes to reply, which matches the one-way sends, and every handled case
            // returns true.
            switch (code) {
                case TRANSACTION_getDeviceInfo:
                    String infoDeviceId = data.readString();
                    // A null receiver sent by the caller arrives here as null because _Parcel
                    // writes a 0 flag for it, and the implementation then has no channel to answer
                    // on.
                    ResultReceiver infoReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceInfo(infoDeviceId, infoReceiver);
                    return true;
                case TRANSACTION_getAllDeviceList:
                    ResultReceiver allDeviceListReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getAllDeviceList(allDeviceListReceiver);
                    return true;
                case TRANSACTION_getDeviceList:
                    String serviceName = data.readString();
                    // The filter is optional on the wire: a 0 flag yields null without calling
                    // DeviceFilter.CREATOR.
                    DeviceFilter deviceFilter = _Parcel.readParcelable(data, DeviceFilter.CREATOR);
                    ResultReceiver deviceListReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceList(serviceName, deviceFilter, deviceListReceiver);
                    return true;
                case TRANSACTION_getServiceList:
                    String accountKey = data.readString();
                    ResultReceiver serviceListReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getServiceList(accountKey, serviceListReceiver);
                    return true;
                case TRANSACTION_getDeviceLinkAddress:
                    String linkDeviceId = data.readString();
                    // The int is read between the two strings, mirroring
                    // Proxy.getDeviceLinkAddress. Codes 5 and 9 share this string, int, string,
                    // receiver layout.
                    int linkType = data.readInt();
                    String linkAccountKey = data.readString();
                    ResultReceiver linkAddressReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceLinkAddress(linkDeviceId, linkType, linkAccountKey, linkAddressReceiver);
                    return true;
                case TRANSACTION_getLocalDeviceInfo:
                    ResultReceiver localInfoReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getLocalDeviceInfo(localInfoReceiver);
                    return true;
                case TRANSACTION_getLocalDeviceLinkAddress:
                    int localLinkType = data.readInt();
                    String localLinkAccountKey = data.readString();
                    ResultReceiver localLinkAddressReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getLocalDeviceLinkAddress(localLinkType, localLinkAccountKey, localLinkAddressReceiver);
                    return true;
                case TRANSACTION_getDeviceLinkAddressList:
                    String listDeviceId = data.readString();
                    String listAccountKey = data.readString();
                    ResultReceiver linkAddressListReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceLinkAddressList(listDeviceId, listAccountKey, linkAddressListReceiver);
                    return true;
                case TRANSACTION_getDeviceQosInfo:
                    String qosDeviceId = data.readString();
                    int qosType = data.readInt();
                    String qosAccountKey = data.readString();
                    ResultReceiver qosReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceQosInfo(qosDeviceId, qosType, qosAccountKey, qosReceiver);
                    return true;
                case TRANSACTION_getDeviceInfoV2:
                    String infoV2DeviceId = data.readString();
                    ResultReceiver infoV2Receiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceInfoV2(infoV2DeviceId, infoV2Receiver);
                    return true;
                case TRANSACTION_getAllDeviceListV2:
                    ResultReceiver allDeviceListV2Receiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getAllDeviceListV2(allDeviceListV2Receiver);
                    return true;
                case TRANSACTION_getDeviceListV2:
                    String serviceNameV2 = data.readString();
                    DeviceFilter deviceFilterV2 = _Parcel.readParcelable(data, DeviceFilter.CREATOR);
                    ResultReceiver deviceListV2Receiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDeviceListV2(serviceNameV2, deviceFilterV2, deviceListV2Receiver);
                    return true;
                case TRANSACTION_getLocalDeviceInfoV2:
                    ResultReceiver localInfoV2Receiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getLocalDeviceInfoV2(localInfoV2Receiver);
                    return true;
                case TRANSACTION_getDevicePositionInfo:
                    String positionDeviceId = data.readString();
                    // onlyAvailable travels as a plain int and is passed through unchanged;
                    // whatever its values mean is decided by the implementation.
                    int onlyAvailable = data.readInt();
                    ResultReceiver positionReceiver = _Parcel.readParcelable(data, ResultReceiver.CREATOR);
                    getDevicePositionInfo(positionDeviceId, onlyAvailable, positionReceiver);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles framework codes such as
                    // dump requests and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IDeviceService {
            /**
             * The remote binder that every call goes through. asBinder returns it, so the Proxy
             * can be parceled again or compared by binder identity.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the compiled-in constant without a binder call, so it reports what this side
             * expects rather than what the remote object registered.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceInfo(String deviceId, ResultReceiver cb) throws RemoteException {
                // The parcel is returned to the pool in finally, so it is released even when
                // transact throws, for example DeadObjectException when the service process has
                // died.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(deviceId);
                    // A null cb is accepted: _Parcel records a 0 flag and the service side
                    // receives null.
                    _Parcel.writeParcelable(parcel, cb);
                    // Because the call is one-way and the reply parcel is null, any outcome,
                    // including a failure inside the implementation, reaches the caller only
                    // through cb.
                    this.mRemote.transact(TRANSACTION_getDeviceInfo, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getAllDeviceList(ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getAllDeviceList, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceList(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(serviceName);
                    // Filter first, then receiver, each with its own presence flag, so either can
                    // be null on its own.
                    _Parcel.writeParcelable(parcel, filter);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getDeviceList, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getServiceList(String accountKey, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountKey);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getServiceList, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceLinkAddress(String deviceId, int type, String accountKey, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(deviceId);
                    // Keep the string, int, string order in step with the
                    // TRANSACTION_getDeviceLinkAddress case of onTransact.
                    parcel.writeInt(type);
                    parcel.writeString(accountKey);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getDeviceLinkAddress, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getLocalDeviceInfo(ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getLocalDeviceInfo, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getLocalDeviceLinkAddress(int type, String accountKey, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Unlike getDeviceLinkAddress there is no device id, so the int is the first
                    // field after the token, and onTransact reads it with readInt before the
                    // string.
                    parcel.writeInt(type);
                    parcel.writeString(accountKey);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getLocalDeviceLinkAddress, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceLinkAddressList(String deviceId, String accountKey, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Two strings in a row: only their order, deviceId then accountKey, tells them
                    // apart on the wire.
                    parcel.writeString(deviceId);
                    parcel.writeString(accountKey);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getDeviceLinkAddressList, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceQosInfo(String deviceId, int type, String accountKey, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(deviceId);
                    parcel.writeInt(type);
                    parcel.writeString(accountKey);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getDeviceQosInfo, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceInfoV2(String deviceId, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(deviceId);
                    _Parcel.writeParcelable(parcel, cb);
                    // Same layout as getDeviceInfo; only the transaction code, 10 instead of 1,
                    // tells the service which method to run.
                    this.mRemote.transact(TRANSACTION_getDeviceInfoV2, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getAllDeviceListV2(ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(parcel, cb);
                    // Same payload as getAllDeviceList, told apart only by code 11 instead of 2.
                    this.mRemote.transact(TRANSACTION_getAllDeviceListV2, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDeviceListV2(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(serviceName);
                    _Parcel.writeParcelable(parcel, filter);
                    _Parcel.writeParcelable(parcel, cb);
                    // Same layout as getDeviceList, dispatched under code 12 instead of 3.
                    this.mRemote.transact(TRANSACTION_getDeviceListV2, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getLocalDeviceInfoV2(ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getLocalDeviceInfoV2, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }

            @Override // com.xiaomi.continuity.netbus.IDeviceService
            public void getDevicePositionInfo(String did, int onlyAvailable, ResultReceiver cb) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // did is written as a string and may be null, since Parcel.writeString encodes
                    // null distinctly and readString returns null for it.
                    parcel.writeString(did);
                    parcel.writeInt(onlyAvailable);
                    _Parcel.writeParcelable(parcel, cb);
                    this.mRemote.transact(TRANSACTION_getDevicePositionInfo, parcel, null, 1);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every method returns at once without touching cb, so a caller using it
     * never receives a result. asBinder returns null because no binder stands behind it.
     */
    public static class Default implements IDeviceService {
        public IBinder asBinder() {
            return null;
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getAllDeviceList(ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceInfo(String deviceId, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceLinkAddress(String deviceId, int type, String accountKey, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceLinkAddressList(String deviceId, String accountKey, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceList(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getLocalDeviceInfo(ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getLocalDeviceLinkAddress(int type, String accountKey, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceQosInfo(String deviceId, int type, String accountKey, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceInfoV2(String deviceId, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getAllDeviceListV2(ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDeviceListV2(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getLocalDeviceInfoV2(ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getServiceList(String accountKey, ResultReceiver cb) throws RemoteException {
        }

        @Override // com.xiaomi.continuity.netbus.IDeviceService
        public void getDevicePositionInfo(String did, int onlyAvailable, ResultReceiver cb) throws RemoteException {
        }
    }

    /**
     * Shared helpers that let nullable Parcelable values make the round trip, with the writer and
     * the reader agreeing on a leading int flag.
     */
    public static class _Parcel {
        /**
         * Reads the flag int first. Any nonzero value means an object follows and is built by
         * creator, while 0 yields null. Example: writeParcelable(p, null) writes a single 0, so
         * this returns null after consuming those 4 bytes and leaves the parcel at the next field.
         */
        public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 followed by the object's own fields, or only 0 for null. writeToParcel gets
         * flags 0, not PARCELABLE_WRITE_RETURN_VALUE, since these are arguments rather than return
         * values.
         */
        public static void writeParcelable(Parcel parcel, Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Every declared method is void. Through a Proxy the call returns without waiting for the
     * service, so callers learn results only when cb is invoked.
     */
    void getDeviceInfo(String deviceId, ResultReceiver cb) throws RemoteException;

    void getAllDeviceList(ResultReceiver cb) throws RemoteException;

    void getDeviceList(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException;

    void getServiceList(String accountKey, ResultReceiver cb) throws RemoteException;

    void getDeviceLinkAddress(String deviceId, int type, String accountKey, ResultReceiver cb) throws RemoteException;

    void getLocalDeviceInfo(ResultReceiver cb) throws RemoteException;

    /**
     * The int is named dataType here but type in Proxy and Default. Java matches overrides by
     * position and type, so the names need not agree.
     */
    void getLocalDeviceLinkAddress(int dataType, String accountKey, ResultReceiver cb) throws RemoteException;

    void getDeviceLinkAddressList(String deviceId, String accountKey, ResultReceiver cb) throws RemoteException;

    void getDeviceQosInfo(String deviceId, int dataType, String accountKey, ResultReceiver cb) throws RemoteException;

    void getDeviceInfoV2(String deviceId, ResultReceiver cb) throws RemoteException;

    void getAllDeviceListV2(ResultReceiver cb) throws RemoteException;

    void getDeviceListV2(String serviceName, DeviceFilter filter, ResultReceiver cb) throws RemoteException;

    void getLocalDeviceInfoV2(ResultReceiver cb) throws RemoteException;

    /**
     * did and onlyAvailable are forwarded unchanged through Proxy and onTransact as a string and
     * an int.
     */
    void getDevicePositionInfo(String did, int onlyAvailable, ResultReceiver cb) throws RemoteException;

    /**
     * Every Proxy call writes this as the interface token, enforceInterface checks it, and the
     * Stub constructor registers it, so both processes must use the identical string. A change on
     * one side makes every call fail the token check.
     */
    static final String DESCRIPTOR = "com.xiaomi.continuity.netbus.IDeviceService";
}
