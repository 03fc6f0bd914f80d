/*
 * Binder interface with a single call, getErrMsgMap, that returns a Bundle, possibly null, from
 * the implementing side. asInterface gives the caller either the local Stub or a Proxy. The Proxy
 * sends a request holding only the interface token, and Stub.onTransact checks it, calls
 * getErrMsgMap and replies with a no-exception header followed by the framed Bundle. Default
 * answers with null and has no binder.
 */
package com.xiaomi.continuity;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUniversalFeatureManager extends IInterface {
    public abstract class Stub extends Binder implements IUniversalFeatureManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process that implements this interface is returned directly, so
         * calls skip parceling. A null binder gives null, and any other binder is wrapped in a
         * Proxy.
         */
        public static com.xiaomi.continuity.IUniversalFeatureManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof com.xiaomi.continuity.IUniversalFeatureManager)) {
                return new Proxy(binder);
            }
            return (com.xiaomi.continuity.IUniversalFeatureManager) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 16777215 carry a token to verify; a caller using another
            // descriptor makes enforceInterface throw.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION: answers a descriptor query with DESCRIPTOR.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                Bundle errMsgMap = getErrMsgMap();
                // The no-exception header must come before the result, because the Proxy calls
                // readException before it reads the Bundle.
                reply.writeNoException();
                // A null Bundle is written as the single int 0, and the Proxy then returns null; a
                // non-null Bundle is written as 1 followed by its contents.
                _Parcel.writeTypedToParcel(reply, errMsgMap);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_getErrMsgMap = 1;

        public static class Proxy implements IUniversalFeatureManager {
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Bundle getErrMsgMap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the remote side replies. A remote exception is rethrown by
                    // readException, and no Bundle is read in that case.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return (Bundle) _Parcel.readTypedFromParcel(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        public static Object readTypedFromParcel(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        /**
         * Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the Bundle as a reply
         * value rather than an argument.
         */
        public static void writeTypedToParcel(Parcel parcel, Bundle bundle) {
            writeTypedObject(parcel, bundle, 1);
        }
    }

    public static String DESCRIPTOR = "com.xiaomi.continuity.IUniversalFeatureManager";

    Bundle getErrMsgMap() throws RemoteException;

    class Default implements IUniversalFeatureManager {

        public Bundle getErrMsgMap() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
