/*
 * Defines a Binder callback through which byte messages are delivered one way. Proxy.onMessage
 * sends the array with FLAG_ONEWAY and no reply parcel, so the sender neither waits for the
 * receiver nor gets its exceptions back. On the receiving side, Stub.onTransact reads the array
 * and hands it to onMessage, which requires the Stub to be a RuntimeCallbackStub.
 */
package com.xiaomi.idm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderCpp2CppCallback extends IInterface {

    public static abstract class Stub extends Binder implements IBinderCpp2CppCallback {
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Call-range codes must begin with the DESCRIPTOR token or enforceInterface throws;
            // INTERFACE_TRANSACTION skips the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    ((RuntimeCallbackStub) this).onMessage(_arg0);
                    // No reply is written, because the Proxy sends this code oneway with a null
                    // reply parcel.
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements IBinderCpp2CppCallback {
            public IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onMessage(final byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(message);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver. That is
                    // why reply is null and no readException follows.
                    mRemote.transact(Stub.TRANSACTION_onMessage, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code this interface handles; any other code falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /** The Stub the runtime's callback is made from; onTransact hands it each message. */
    public static abstract class RuntimeCallbackStub extends Stub {
    }

    public static final String DESCRIPTOR = "com.xiaomi.idm.IBinderCpp2CppCallback";

    void onMessage(byte[] message) throws RemoteException;

}
