/*
 * Binder interface with a single call, onNotify, that carries one Intent, possibly null, to the
 * implementing side. Callers turn a binder into this interface with Stub.asInterface. The Proxy
 * writes the interface token and the intent into a parcel, and the remote Stub.onTransact checks
 * the token, reads the intent and calls its own onNotify. _Parcel frames each object behind an int
 * presence marker, and Default is an implementation whose calls do nothing.
 */
package com.xiaomi.continuity;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IStaticConfigService extends IInterface {
    public abstract class Stub extends Binder implements IStaticConfigService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, or the local object itself when the binder lives in this
         * process and implements the interface. Any other binder is wrapped in a Proxy that sends
         * each call across the binder.
         */
        public static IStaticConfigService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterfaceQueryLocalInterface == null || !(iInterfaceQueryLocalInterface instanceof IStaticConfigService)) {
                return new Proxy(binder);
            }
            return (IStaticConfigService) iInterfaceQueryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call codes from 1 up to 16777215 (IBinder.LAST_CALL_TRANSACTION) must start with the
            // matching token; otherwise enforceInterface throws before any data is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, a descriptor query. It is answered with
            // DESCRIPTOR and has no token check because it lies outside the call range.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                // The read order must mirror Proxy.onNotify: first the token, then the presence
                // marker and the intent.
                onNotify((Intent) _Parcel.readTypedFromParcel(data, Intent.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_onNotify = 1;

        public static class Proxy implements IStaticConfigService {
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onNotify(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedToParcel(data, intent);
                    // Flags 0 make this a blocking call, and readException rethrows any exception
                    // written by the remote side.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A marker of 0 means null and any other value means an object follows, so the writer
            // and the reader must use the same framing.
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

        public static void writeTypedToParcel(Parcel parcel, Parcelable parcelable) {
            writeTypedObject(parcel, parcelable, 0);
        }
    }

    public static String DESCRIPTOR = "com.xiaomi.continuity.IStaticConfigService";

    void onNotify(Intent intent) throws
        RemoteException;

    class Default implements IStaticConfigService {

        public IBinder asBinder() {
            return null;
        }

        public void onNotify(Intent intent) throws
            RemoteException {
        }
    }
}
