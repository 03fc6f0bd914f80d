/*
 * Defines a Binder listener that receives four discovery events: started and stopped, each with a
 * type string, and found and lost, each with a parcelable service description. Stub.asInterface
 * turns a received IBinder into either the local object or a Proxy. Proxy sends each event with
 * FLAG_ONEWAY, so the sender neither waits nor gets a reply, and Stub.onTransact unpacks the event
 * and calls the implementation. The nested _Parcel helpers write the description behind a presence
 * flag, so a null value survives the trip.
 */
package com.xiaomi.continuity.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface INsdDiscoveryListener extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.proxy.INsdDiscoveryListener";

    abstract class Stub extends Binder implements INsdDiscoveryListener {
        /**
         * Proxy and Stub must agree on these codes; a mismatch routes an event to the wrong method
         * or to super.onTransact.
         */
        static final int TRANSACTION_onDiscoveryStarted = 1;
        static final int TRANSACTION_onDiscoveryStopped = 2;
        static final int TRANSACTION_onServiceFound = 3;
        static final int TRANSACTION_onServiceLost = 4;

        /**
         * Attaching under DESCRIPTOR is what lets asInterface return this object directly within
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INsdDiscoveryListener interface,
         * generating a proxy if needed.
         */
        public static INsdDiscoveryListener asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy wrapping nothing.
            if (obj == null) {
                return null;
            }
            // Only a binder owned by this process returns the attached object, and then events are
            // delivered by a plain method call.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof INsdDiscoveryListener)) {
                return (INsdDiscoveryListener) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // code in [FIRST_CALL_TRANSACTION, LAST_CALL_TRANSACTION] is for method call
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                // Rejects a Parcel whose interface token is not DESCRIPTOR before any field is
                // read. INTERFACE_TRANSACTION is exempt because it lies outside this range.
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDiscoveryStarted: {
                    // No reply is written for any event, because Proxy sends them one-way and
                    // passes a null reply Parcel.
                    this.onDiscoveryStarted(data.readString());
                    return true;
                }
                case TRANSACTION_onDiscoveryStopped: {
                    this.onDiscoveryStopped(data.readString());
                    return true;
                }
                case TRANSACTION_onServiceFound: {
                    // The presence flag is read first. A 0 flag passes null to onServiceFound
                    // without calling the creator.
                    this.onServiceFound((NsdServiceInfo) INsdDiscoveryListener._Parcel.readTypedParcelable(data, NsdServiceInfo.CREATOR));
                    return true;
                }
                case TRANSACTION_onServiceLost: {
                    this.onServiceLost((NsdServiceInfo) INsdDiscoveryListener._Parcel.readTypedParcelable(data, NsdServiceInfo.CREATOR));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side sender of events. Each method writes the token and one argument, then fires
         * a one-way transaction.
         */
        public static class Proxy implements INsdDiscoveryListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDiscoveryStarted(String serviceType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceType);
                    // With FLAG_ONEWAY, transact returns once the Parcel is handed off, without
                    // waiting for the listener to run. An exception thrown by the listener does
                    // not come back to this caller.
                    mRemote.transact(TRANSACTION_onDiscoveryStarted, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Only one Parcel is obtained because one-way calls have no reply, so only
                    // that one is returned to the pool.
                    data.recycle();
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceType);
                    mRemote.transact(TRANSACTION_onDiscoveryStopped, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1/0 presence flag and then, if the object is present, its own
                    // fields, which readTypedParcelable on the receiving side reads in that order.
                    INsdDiscoveryListener._Parcel.writeTypedParcelable(data, serviceInfo);
                    mRemote.transact(TRANSACTION_onServiceFound, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    INsdDiscoveryListener._Parcel.writeTypedParcelable(data, serviceInfo);
                    mRemote.transact(TRANSACTION_onServiceLost, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

    }

    void onDiscoveryStarted(String serviceType) throws RemoteException;

    void onDiscoveryStopped(String serviceType) throws RemoteException;

    void onServiceFound(NsdServiceInfo serviceInfo) throws RemoteException;

    void onServiceLost(NsdServiceInfo serviceInfo) throws RemoteException;

    /**
     * Empty implementation with a null binder, for use where a listener object is required but
     * events can be dropped.
     */
    class Default implements INsdDiscoveryListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDiscoveryStarted(String serviceType) throws RemoteException {

        }

        @Override
        public void onDiscoveryStopped(String serviceType) throws RemoteException {

        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) throws RemoteException {

        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) throws RemoteException {

        }
    }

    /**
     * Encodes a nullable parcelable as a leading int flag, 1 for present and 0 for null, followed
     * by the object's body only when the object is present.
     */
    class _Parcel {
        public static Object readTypedParcelable(Parcel in, Parcelable.Creator c) {
            return readTypedObject(in, c);
        }

        public static void writeTypedParcelable(Parcel parcel, Parcelable p) {
            writeTypedObject(parcel, p, 0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present. The creator then reads the body that
            // writeToParcel wrote right after the flag.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                // flags is 0 on every path here, because writeTypedParcelable passes 0.
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
