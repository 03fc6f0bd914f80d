/*
 * Defines a Binder interface whose Stub accepts two kinds of calls and whose Proxy sends one of
 * them. Code FIRST_CALL_TRANSACTION carries a raw byte array, which the Stub passes to
 * SdkProxyManagerJni together with the caller's process id. Code FIRST_CALL_TRANSACTION + 1
 * carries a callback binder, which the Stub turns into an IBinderCpp2CppCallback and registers on
 * itself. asInterface returns the Stub itself when the binder lives in this process and a Proxy
 * otherwise. Both sides agree on the call through DESCRIPTOR.
 */
package com.xiaomi.idm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.mi_connect_service.SdkProxyService;
import com.xiaomi.mi_connect_service.SdkProxyManagerJni;

public interface IBinderCpp2Cpp extends IInterface {

    public static abstract class Stub extends Binder implements IBinderCpp2Cpp {

        /**
         * Returns null for a null binder and the local object when queryLocalInterface finds an
         * IBinderCpp2Cpp. Otherwise it returns a new Proxy around the remote binder, so in-process
         * callers skip parceling.
         */
        public static IBinderCpp2Cpp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBinderCpp2Cpp) {
                return (IBinderCpp2Cpp) iin;
            }
            Proxy proxy = new Proxy();
            proxy.mRemote = obj;
            return proxy;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call-range codes carry an interface token. enforceInterface throws
            // SecurityException when the token is not DESCRIPTOR, so a mismatched caller fails
            // before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query, for example from
                // getInterfaceDescriptor, without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // raw message from the caller goes straight to the runtime
                    byte[] message = data.createByteArray();
                    // getCallingPid names the sending process only while this transaction is being
                    // handled, so it is read here, on the binder thread, and passed along with the
                    // bytes.
                    SdkProxyManagerJni.sendToRuntime(Binder.getCallingPid(), message);
                    reply.writeNoException();
                    return true;
                }
                // A null binder registers a null callback. The cast requires this Stub to be an
                // SdkProxyService; any other subclass throws ClassCastException here.
                case TRANSACTION_registerCallback: {
                    IBinder binder = data.readStrongBinder();
                    IBinderCpp2CppCallback callback;
                    if (binder == null) {
                        callback = null;
                    } else {
                        // Uses the same local-or-proxy choice as asInterface, but for the callback
                        // descriptor. A callback from this process is used directly; a remote one
                        // is wrapped in a callback Proxy.
                        IInterface iin = binder.queryLocalInterface(IBinderCpp2CppCallback.DESCRIPTOR);
                        if (iin != null && iin instanceof IBinderCpp2CppCallback) {
                            callback = (IBinderCpp2CppCallback) iin;
                        } else {
                            IBinderCpp2CppCallback.Stub.Proxy proxy = new IBinderCpp2CppCallback.Stub.Proxy();
                            proxy.mRemote = binder;
                            callback = proxy;
                        }
                    }
                    ((SdkProxyService) this).registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        public static final class Proxy implements IBinderCpp2Cpp {
            /**
             * Assigned by asInterface right after construction. No constructor sets it, so a Proxy
             * built elsewhere must set it before any call.
             */
            public IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void registerCallback(final IBinderCpp2CppCallback callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes callback.asBinder(), or a null binder for a null callback; the Stub
                    // turns a null binder back into a null callback.
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply. On success the
                    // Stub writes writeNoException, so nothing is thrown.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * FIRST_CALL_TRANSACTION itself is taken by the raw-message case in onTransact, so this
         * code must stay distinct from it.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * The token that Proxy writes and Stub enforces. Both ends must use the same string.
     */
    public static final String DESCRIPTOR = "com.xiaomi.idm.IBinderCpp2Cpp";

    void registerCallback(IBinderCpp2CppCallback callback) throws RemoteException;

}
