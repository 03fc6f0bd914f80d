/*
 * Defines a Binder callback that reports whether an access point started or stopped. The stub's
 * asInterface hands back the in-process implementation when the binder has one, and otherwise
 * wraps the binder in a proxy. The proxy packs the flag into a Parcel and sends it across the
 * process boundary as a one-way transaction.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ApStateCallback extends IInterface {
    void onApStateChanged(boolean started) throws RemoteException;

    abstract class ApStateCallbackStub extends Binder implements ApStateCallback {
        /**
         * A null binder gives null. A local object registered under the callback descriptor is
         * returned directly, so same-process calls skip marshalling. Any other binder gets a new
         * proxy.
         */
        public static ApStateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.xiaomi.mi_connect_service.IApStateCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ApStateCallback)) {
                return (ApStateCallback) queryLocalInterface;
            }
            ApStateCallbackProxy proxy = new ApStateCallbackProxy();
            proxy.binder = iBinder;
            return proxy;
        }



        public static final class ApStateCallbackProxy implements ApStateCallback {
            public IBinder binder;

            public final IBinder asBinder() {
                return this.binder;
            }

            public final void onApStateChanged(boolean started) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.mi_connect_service.IApStateCallback");
                    // The boolean travels as an int, with 1 for started and 0 for stopped.
                    data.writeInt(started ? 1 : 0);
                    // Flag 1 is FLAG_ONEWAY and the reply is null, so the call returns without
                    // waiting for the receiver to run.
                    this.binder.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
