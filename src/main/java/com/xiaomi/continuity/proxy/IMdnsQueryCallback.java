/*
 * Defines a Binder callback through which a query reports three events: start, update, and stop.
 * The update event carries a string map, a name and an int code. A caller wraps a received IBinder
 * with Stub.asInterface, which returns the local object when one is attached in this process and a
 * Proxy otherwise. Proxy methods write their arguments into a Parcel and block on transact until a
 * reply arrives. On the receiving side, Stub.onTransact reads the arguments back in the same order
 * and calls the concrete implementation, while Default supplies empty bodies.
 */
package com.xiaomi.continuity.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface IMdnsQueryCallback extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.proxy.IMdnsQueryCallback";

    abstract class Stub extends Binder implements IMdnsQueryCallback {
        /**
         * Stub and Proxy share these codes, so changing one side alone makes the receiver dispatch
         * to the wrong method or fall through to super.onTransact.
         */
        static final int TRANSACTION_onQueryStart = 1;
        static final int TRANSACTION_onQueryUpdate = 2;
        static final int TRANSACTION_onQueryStop = 3;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
         * asInterface hands back this object itself inside the same process instead of wrapping it
         * in a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMdnsQueryCallback interface,
         * generating a proxy if needed.
         */
        public static IMdnsQueryCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;

            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without any parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof IMdnsQueryCallback))
                return (IMdnsQueryCallback) iface;
            return new Proxy(obj);
        }

        /**
         * Reads one key and then one value, matching the key-then-value order that
         * Proxy.onQueryUpdate writes. The index is ignored, and a repeated key overwrites the
         * earlier entry.
         */
        public static void readStringMapEntry(Parcel in, Map m, int index) {
            m.put(in.readString(), in.readString());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // code in [FIRST_CALL_TRANSACTION, LAST_CALL_TRANSACTION] is for method call
            if(code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                // enforceInterface throws when the caller's interface token differs from
                // DESCRIPTOR, so a Parcel meant for another interface is rejected before any
                // argument is read. INTERFACE_TRANSACTION lies outside this range and is answered
                // unchecked.
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onQueryStart: {
                    this.onQueryStart();
                    // The reply holds only the no-exception marker, which Proxy consumes with
                    // readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQueryUpdate: {
                    // Wire layout: entry count or -1, that many key/value string pairs, the
                    // service name, then the return code. The reads below must keep this order.
                    final int size = data.readInt();
                    // A negative size stands for a null map
                    final Map<String, String> m = (size < 0) ? null : new HashMap<>();
                    // For size -1 the range is empty, so the null map is never touched. For size
                    // 2, four strings are read into two entries.
                    IntStream.range(0, size).forEach(
                            i -> readStringMapEntry(data, m, i));
                    // Java evaluates arguments left to right, so the name string is read before
                    // the int, in the order Proxy wrote them.
                    this.onQueryUpdate(m, data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQueryStop: {
                    this.onQueryStop();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IMdnsQueryCallback {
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
            public void onQueryStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(TRANSACTION_onQueryStart, data, reply, 0);

                    // Rethrows an exception the receiver wrote into the reply, so the caller sees
                    // the remote failure.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and are returned here even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onQueryUpdate(Map<String, String> hostname, String serviceName, int retCode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // -1 marks a null map, unlike an empty map, which writes 0 and arrives as an
                    // empty HashMap.
                    if (hostname == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(hostname.size());
                        hostname.forEach((key, value) -> {
                            data.writeString(key);
                            data.writeString(value);
                        });
                    }
                    data.writeString(serviceName);
                    data.writeInt(retCode);

                    mRemote.transact(TRANSACTION_onQueryUpdate, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onQueryStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(TRANSACTION_onQueryStop, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    void onQueryStart() throws RemoteException;

    void onQueryUpdate(Map<String, String> hostname, String serviceName, int retcode) throws RemoteException;

    void onQueryStop() throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null. It can stand in where a callback object is
     * required but no Binder is involved.
     */
    class Default implements IMdnsQueryCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onQueryStart() throws RemoteException {}

        @Override
        public void onQueryUpdate(Map<String, String> hostname, String serviceName, int retcode) throws RemoteException {}

        @Override
        public void onQueryStop() throws RemoteException {}
    }
}
