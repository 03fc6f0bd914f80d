/*
 * Defines a two-way Binder interface for a soft AP service: a no-argument systemReady call,
 * register and unregister of IMicarSoftApCallback objects, get and set of a local-only hotspot
 * SoftApConfiguration, disconnecting clients by MAC address, and start and stop calls taking an
 * int. Proxy writes each call into a data parcel, blocks for the reply, and rethrows remote
 * exceptions through readException. Stub.onTransact reads the arguments in the same order, calls
 * the implementation, and writes writeNoException before any result. Callbacks cross as binders,
 * and the service receives them as proxies that send one-way updates back.
 */
package android.net.wifi;

import android.net.MacAddress;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMicarWifiManager extends IInterface {

    /**
     * Written as the interface token by every Proxy call and checked by enforceInterface in every
     * handled case of onTransact, so both sides must use the same string.
     */
    public static String DESCRIPTOR = "android.net.wifi.IMicarWifiManager";

    void systemReady() throws RemoteException;
    /**
     * The callback crosses as its binder rather than as a copy of its state, so the service can
     * call back into the registering object.
     */
    void registerMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException;
    void unregisterMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException;
    void setLocalOnlyHotspotConfiguration(SoftApConfiguration apConfig) throws RemoteException;
    SoftApConfiguration getLocalOnlyHotspotConfiguration() throws RemoteException;
    /**
     * iFace travels as a plain string, and macList as a typed list of MacAddress parcelables.
     */
    void disconnectClients(String iFace, List<MacAddress> macList) throws RemoteException;
    /**
     * wifiSecurity passes through as an int unchanged; neither Proxy nor Stub checks its value.
     */
    void startMicarSoftAp(int wifiSecurity) throws RemoteException;
    void stopMicarSoftAp(int wifiSecurity) throws RemoteException;


    /**
     * Service side: extend it, implement the eight methods, and publish it as a binder. Every
     * handled incoming call is checked against DESCRIPTOR before its arguments are read.
     */
    abstract class Stub extends android.os.Binder implements IMicarWifiManager {

        /**
         * Codes 1 to 8 must match those used by Proxy. They reuse the numbers in
         * IMicarSoftApCallback without clashing, because every call's interface token is checked
         * against this interface's own descriptor.
         */
        static final int TRANSACTION_systemReady = 1;
        static final int TRANSACTION_registerMicarSoftApCallback = 2;
        static final int TRANSACTION_unregisterMicarSoftApCallback = 3;
        static final int TRANSACTION_setLocalOnlyHotspotConfiguration = 4;
        static final int TRANSACTION_getLocalOnlyHotspotConfiguration = 5;
        static final int TRANSACTION_disconnectClients = 6;
        static final int TRANSACTION_startMicarSoftAp = 7;
        static final int TRANSACTION_stopMicarSoftAp = 8;

        public Stub() {
            attachInterface(this, IMicarWifiManager.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when the binder lives in this
         * process. Otherwise it returns a new Proxy, so callers in other processes always go
         * through marshalling.
         */
        public static IMicarWifiManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(IMicarWifiManager.DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMicarWifiManager)) {
                return ((IMicarWifiManager) iin);
            }
            return new android.net.wifi.IMicarWifiManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // writeNoException must open every reply, because Proxy calls readException before
                // reading any result. If the implementation throws, this line is not reached.
                case TRANSACTION_systemReady:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    systemReady();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMicarSoftApCallback:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    // A null strong binder becomes a null callback. A binder from another process
                    // becomes an IMicarSoftApCallback proxy whose calls go back one-way to the
                    // side that registered it.
                    IMicarSoftApCallback callback = IMicarSoftApCallback.Stub.asInterface(data.readStrongBinder());
                    registerMicarSoftApCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMicarSoftApCallback:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    IMicarSoftApCallback callback = IMicarSoftApCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterMicarSoftApCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLocalOnlyHotspotConfiguration:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    // The 1/0 flag written by Proxy decides whether a SoftApConfiguration follows;
                    // 0 passes null to the implementation.
                    SoftApConfiguration apConfig = data.readInt() != 0 ? SoftApConfiguration.CREATOR.createFromParcel(data) : null;
                    setLocalOnlyHotspotConfiguration(apConfig);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLocalOnlyHotspotConfiguration:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    SoftApConfiguration result = getLocalOnlyHotspotConfiguration();
                    reply.writeNoException();
                    // After writeNoException the result is written as flag 1 plus the
                    // configuration, or as flag 0 for null; Proxy reads them back in that order.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_disconnectClients:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    String iFace = data.readString();
                    // Reads the list written by writeTypedList and rebuilds each MacAddress
                    // through its CREATOR.
                    List<MacAddress> macList = data.createTypedArrayList(MacAddress.CREATOR);
                    disconnectClients(iFace, macList);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startMicarSoftAp:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    int wifiSecurity = data.readInt();
                    startMicarSoftAp(wifiSecurity);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopMicarSoftAp:
                {
                    data.enforceInterface(android.net.wifi.IMicarWifiManager.DESCRIPTOR);
                    int wifiSecurity = data.readInt();
                    stopMicarSoftAp(wifiSecurity);
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;

                // Answers the standard Binder interface query with this interface's descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(IMicarWifiManager.DESCRIPTOR);
                    return true;
                }
            }
            // Codes not matched here are passed to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller side: each method obtains two parcels, blocks in transact until the service
         * replies, and recycles both in finally on every path, including the fallback return and
         * thrown exceptions.
         */
        public static class Proxy implements IMicarWifiManager {
            /**
             * Fallback shared by every Proxy of this interface; it is set only through
             * Stub.setDefaultImpl.
             */
            public static IMicarWifiManager sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMicarWifiManager.DESCRIPTOR;
            }

            @Override
            public void systemReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call. If transact returns false and a
                    // fallback exists, the call goes to the fallback and the reply is never read.
                    // With no fallback, execution continues to readException.
                    boolean status = mRemote.transact(TRANSACTION_systemReady, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().systemReady();
                            return;
                        }
                    }
                    // Rethrows an exception the service recorded in the reply, and returns
                    // normally when the reply starts with writeNoException.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // Sends the callback's binder. For a callback built on
                    // IMicarSoftApCallback.Stub, asBinder returns the object itself, so the
                    // service receives a reference it can call back.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_registerMicarSoftApCallback, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().registerMicarSoftApCallback(callback);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // The binder sent here has to be the one sent at registration for the service
                    // to see the same object.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_unregisterMicarSoftApCallback, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().unregisterMicarSoftApCallback(callback);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLocalOnlyHotspotConfiguration(SoftApConfiguration apConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // Flag first, then the payload, mirroring the Stub's read; this lets null
                    // travel as 0 with no payload after it.
                    if (apConfig != null) {
                        data.writeInt(1);
                        apConfig.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(TRANSACTION_setLocalOnlyHotspotConfiguration, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().setLocalOnlyHotspotConfiguration(apConfig);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SoftApConfiguration getLocalOnlyHotspotConfiguration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SoftApConfiguration result;
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_getLocalOnlyHotspotConfiguration, data, reply, 0);
                    // Here the fallback's return value is returned directly, and the reply parcel
                    // is never read.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getLocalOnlyHotspotConfiguration();
                    }
                    reply.readException();
                    // Read after readException, so a remote failure throws before any result is
                    // parsed; flag 0 yields null.
                    result = reply.readInt() != 0 ? SoftApConfiguration.CREATOR.createFromParcel(reply) : null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                // Returned after finally has recycled both parcels; the configuration was already
                // built from reply before recycling.
                return result;
            }

            @Override
            public void disconnectClients(String iFace, List<MacAddress> macList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // iFace is written before macList, the same order the Stub reads them in.
                    data.writeString(iFace);
                    data.writeTypedList(macList);
                    boolean status = mRemote.transact(TRANSACTION_disconnectClients, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().disconnectClients(iFace, macList);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startMicarSoftAp(int wifiSecurity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    // The int is sent unchanged; start and stop differ only in their transaction
                    // code.
                    data.writeInt(wifiSecurity);
                    boolean status = mRemote.transact(TRANSACTION_startMicarSoftAp, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().startMicarSoftAp(wifiSecurity);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopMicarSoftAp(int wifiSecurity) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMicarWifiManager.DESCRIPTOR);
                    data.writeInt(wifiSecurity);
                    boolean status = mRemote.transact(TRANSACTION_stopMicarSoftAp, data, reply, 0);
                    if (!status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().stopMicarSoftAp(wifiSecurity);
                            return;
                        }
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A second call throws even with a null argument. A null first argument returns false and
         * leaves no fallback, and nothing here clears one once it is set.
         */
        public static boolean setDefaultImpl(IMicarWifiManager impl) {
            if (android.net.wifi.IMicarWifiManager.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                android.net.wifi.IMicarWifiManager.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMicarWifiManager getDefaultImpl() {
            return android.net.wifi.IMicarWifiManager.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation with no binder, usable locally, for example as the fallback passed to
     * setDefaultImpl.
     */
    public static class Default implements IMicarWifiManager {
        @Override
        public void systemReady() throws RemoteException {

        }

        @Override
        public void registerMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterMicarSoftApCallback(IMicarSoftApCallback callback) throws RemoteException {

        }

        @Override
        public void setLocalOnlyHotspotConfiguration(SoftApConfiguration apConfig) throws RemoteException {

        }

        /**
         * Returns null, the same value a Proxy caller gets when the service replies with flag 0.
         */
        @Override
        public SoftApConfiguration getLocalOnlyHotspotConfiguration() throws RemoteException {
            return null;
        }

        @Override
        public void disconnectClients(String iFace, List<MacAddress> macList) throws RemoteException {

        }

        @Override
        public void startMicarSoftAp(int wifiSecurity) throws RemoteException {

        }

        @Override
        public void stopMicarSoftAp(int wifiSecurity) throws RemoteException {

        }

        /**
         * With a null binder, this object cannot be passed across Binder as a callback or service.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
