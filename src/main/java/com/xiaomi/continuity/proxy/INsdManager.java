/*
 * Defines a Binder service contract with five calls, each returning an int result code. Three
 * calls register, update and unregister an advertised service, and two start and stop discovery of
 * services by type. A client obtains a Proxy from Stub.asInterface and calls synchronously. The
 * Proxy writes the interface token, the arguments and a listener binder, waits for the reply, and
 * reads the code back. On the service side, Stub.onTransact reads the same fields in the same
 * order and turns each listener binder back into a listener interface. It then writes the returned
 * code after the no-exception marker. The unregister and stop calls carry nothing but the
 * listener.
 */
package com.xiaomi.continuity.proxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface INsdManager extends IInterface {
    String DESCRIPTOR = "com.xiaomi.continuity.proxy.INsdManager";

    abstract class Stub extends Binder implements INsdManager {
        /**
         * These codes are the only link between Proxy and Stub methods, so both sides must use the
         * same values.
         */
        static final int TRANSACTION_registerService = 1;
        static final int TRANSACTION_updateService = 2;
        static final int TRANSACTION_unregisterService = 3;
        static final int TRANSACTION_discoverServices = 4;
        static final int TRANSACTION_stopServiceDiscovery = 5;

        /**
         * Attaching under DESCRIPTOR lets asInterface return this object in-process, skipping the
         * Proxy and parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an INsdManager interface,
         * generating a proxy if needed.
         */
        public static INsdManager asInterface(IBinder obj) {
            // No binder means no service, so callers must handle the null result.
            if (obj == null) {
                return null;
            }

            // The attached Stub is found only when the binder belongs to this process; otherwise a
            // Proxy is built around the remote binder.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof INsdManager)) {
                return (INsdManager) iface;
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // code in [FIRST_CALL_TRANSACTION, LAST_CALL_TRANSACTION] is for method call
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                // Throws when the interface token in the Parcel is not DESCRIPTOR, so no argument
                // is read from a foreign Parcel.
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                // This query sits outside the checked range, so it is answered without a token and
                // reports the descriptor string.
                case Binder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerService: {
                    // Arguments are read left to right, in the order Proxy.registerService writes
                    // them: presence-flagged service info, then the listener binder. A null binder
                    // becomes a null listener through asInterface.
                    int retCode = registerService((NsdServiceInfo) _Parcel.readTypedParcelable(data, NsdServiceInfo.CREATOR),
                            INsdRegistrationListener.Stub.asInterface(data.readStrongBinder()));
                    // The marker must come before the code because Proxy calls readException
                    // before readInt.
                    reply.writeNoException();
                    reply.writeInt(retCode);
                    return true;
                }
                case TRANSACTION_updateService: {
                    // Uses the same layout and reply as registration but dispatches to
                    // updateService.
                    int retCode = updateService((NsdServiceInfo) _Parcel.readTypedParcelable(data, NsdServiceInfo.CREATOR),
                            INsdRegistrationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(retCode);
                    return true;
                }
                case TRANSACTION_unregisterService: {
                    // Only a listener binder is sent. The reply again holds the marker followed by
                    // the code.
                    int retCode = unregisterService(INsdRegistrationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(retCode);
                    return true;
                }
                case TRANSACTION_discoverServices: {
                    // The type string comes first and then the listener binder, matching
                    // Proxy.discoverServices.
                    int retCode = discoverServices(data.readString(),
                            INsdDiscoveryListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(retCode);
                    return true;
                }
                case TRANSACTION_stopServiceDiscovery: {
                    // Carries only the discovery listener binder and replies with marker and code.
                    int retCode = stopServiceDiscovery(INsdDiscoveryListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(retCode);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of the service. Every method blocks in transact with flags 0 until the
         * service has written its reply.
         */
        public static class Proxy implements INsdManager {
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
            public int registerService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // Declared outside the try so that the value read inside can be returned after
                // finally runs. If transact or readException throws, the Parcels are still
                // recycled and the exception propagates before the return.
                int retCode;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Writes flag 1 followed by the fields, or just 0 when serviceInfo is null.
                    _Parcel.writeTypedParcelable(data, serviceInfo);
                    // writeStrongInterface sends listener.asBinder(), or a null binder when
                    // listener is null, which Stub then reads back as a null listener.
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_registerService, data, reply, 0);

                    // Rethrows an exception the service reported, before any attempt to read the
                    // code.
                    reply.readException();
                    retCode = reply.readInt();
                } finally {
                    // Both pooled Parcels are returned on every path, including failures in
                    // transact.
                    reply.recycle();
                    data.recycle();
                }

                return retCode;
            }

            @Override
            public int updateService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int retCode;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    _Parcel.writeTypedParcelable(data, serviceInfo);
                    // Same two-field layout as registration, so Stub can read update requests with
                    // the same code path shape.
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_updateService, data, reply, 0);

                    reply.readException();
                    retCode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return retCode;
            }

            @Override
            public int unregisterService(INsdRegistrationListener listener)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int retCode;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // The listener binder is the only argument written after the token.
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_unregisterService, data, reply, 0);

                    reply.readException();
                    retCode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return retCode;
            }

            @Override
            public int discoverServices(String serviceType, INsdDiscoveryListener listener)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int retCode;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Order must match Stub: type string first, then listener.
                    data.writeString(serviceType);
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_discoverServices, data, reply, 0);

                    reply.readException();
                    retCode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return retCode;
            }

            @Override
            public int stopServiceDiscovery(INsdDiscoveryListener listener)
                    throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int retCode;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // As with unregistering, only the listener binder follows the token.
                    data.writeStrongInterface(listener);

                    mRemote.transact(TRANSACTION_stopServiceDiscovery, data, reply, 0);

                    reply.readException();
                    retCode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return retCode;
            }
        }

    }

    int registerService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
            throws RemoteException;

    int updateService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
            throws RemoteException;

    int unregisterService(INsdRegistrationListener listener)
            throws RemoteException;


    int discoverServices(String serviceType, INsdDiscoveryListener listener)
            throws RemoteException;

    int stopServiceDiscovery(INsdDiscoveryListener listener)
            throws RemoteException;

    /**
     * Do-nothing implementation. asBinder returns null, and every method reports 0 without
     * contacting any service.
     */
    class Default implements INsdManager {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int registerService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
                throws RemoteException {
            return 0;
        }

        @Override
        public int updateService(NsdServiceInfo serviceInfo, INsdRegistrationListener listener)
                throws RemoteException {
            return 0;
        }

        @Override
        public int unregisterService(INsdRegistrationListener listener)
                throws RemoteException {
            return 0;
        }


        @Override
        public int discoverServices(String serviceType, INsdDiscoveryListener listener)
                throws RemoteException {
            return 0;
        }

        @Override
        public int stopServiceDiscovery(INsdDiscoveryListener listener)
                throws RemoteException {
            return 0;
        }

    }

    /**
     * Uses the same presence-flag encoding as the listener's helper. Stub and Proxy here must both
     * use it for the service info, or later fields shift.
     */
    class _Parcel {
        public static Object readTypedParcelable(Parcel in, Parcelable.Creator c) {
            return readTypedObject(in, c);
        }

        public static void writeTypedParcelable(Parcel parcel, Parcelable p) {
            writeTypedObject(parcel, p, 0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // For a null serviceInfo the stream holds only 0, so this returns null and the next
            // read, the listener binder, starts right after the flag.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                // Flag 1 tells readTypedObject to hand the following bytes to the creator.
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
