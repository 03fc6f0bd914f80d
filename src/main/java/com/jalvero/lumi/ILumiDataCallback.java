/*
 * Binder interface for one one-way event, onEvent(type, id, bytes), which delivers data service
 * messages to a listener such as AccountManager's mDataCallback. Stub is the receiving side:
 * onTransact unpacks the parcel and calls onEvent. Proxy is the sending side: it writes the
 * interface token, both ints and the byte array in that order, and transacts without waiting for a
 * reply. asInterface chooses between the local object and a Proxy.
 */
package com.jalvero.lumi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILumiDataCallback extends IInterface {
    /**
     * No-op implementation whose asBinder returns null.
     */
    static class Default implements ILumiDataCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onEvent(int arg0, int arg1, byte[] arg2) throws RemoteException {
        }
    }

    static abstract class Stub extends Binder implements ILumiDataCallback {
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

        public static class Proxy implements ILumiDataCallback {
            private IBinder mRemote;

            public Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(int type, int id, byte[] data) throws RemoteException {
                Parcel data_ = Parcel.obtain();
                try {
                    data_.writeInterfaceToken(DESCRIPTOR);
                    data_.writeInt(type);
                    data_.writeInt(id);
                    data_.writeByteArray(data);

                    // FLAG_ONEWAY with a null reply parcel means the caller does not wait for
                    // onEvent to run. If transact returns false and a default implementation is
                    // installed, the event is handed to that implementation in this process
                    // instead.
                    boolean hasDone = mRemote.transact(TRANSACTION_onEvent, data_, null, FLAG_ONEWAY);

                    if (hasDone || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onEvent(type, id, data);
                } finally {
                    // The finally block recycles the parcel whether transact succeeds or throws.
                    data_.recycle();
                }
            }

            public static ILumiDataCallback sDefaultImpl;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only one default can ever be installed. A call made after one is set throws, and a null
         * argument is refused with false.
         */
        public static boolean setDefaultImpl(ILumiDataCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * queryLocalInterface finds this object when the binder lives in the same process, since
         * attachInterface in the constructor registered it, and calls then skip parceling. A
         * remote binder is wrapped in a Proxy.
         */
        public static ILumiDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ILumiDataCallback) {
                return (ILumiDataCallback) iface;
            }

            return new Proxy(binder);
        }

        public static ILumiDataCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onEvent: {
                // enforceInterface rejects a parcel whose token is not DESCRIPTOR. The fields are
                // then read in the same order Proxy writes them.
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                int id = data.readInt();
                byte[] values = data.createByteArray();
                this.onEvent(type, id, values);
                return true;
            }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }

    public abstract void onEvent(int type, int id, byte[] values) throws RemoteException;

    /**
     * This yields "com.jalvero.lumi.ILumiDataCallback". Both sides must use the same string for
     * the token check to pass.
     */
    static final String DESCRIPTOR = "com$jalvero$lumi$ILumiDataCallback".replace('$', '.');
}
