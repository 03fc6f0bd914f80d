/*
 * Defines a one-way Binder callback that carries four kinds of soft AP updates, each as a map from
 * a string key to an info object that may be null. Proxy is the sending side: it flattens a map
 * into a Parcel as a count (-1 for a null map), then for each entry the key, a 1/0 presence flag
 * and the object's own parcel form, and sends it with FLAG_ONEWAY. Stub.onTransact checks the
 * interface token, reads the same fields in the same order into a HashMap, and passes it to the
 * matching abstract method. A fallback set once through Stub.setDefaultImpl takes a call when
 * transact returns false.
 */
package android.net.wifi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

public interface IMicarSoftApCallback extends IInterface {

    /**
     * Every Proxy call writes this string as its interface token, and onTransact checks it with
     * enforceInterface, so both sides must use the identical value; attachInterface and
     * queryLocalInterface also key on it.
     */
    public static String DESCRIPTOR = "android.net.wifi.IMicarSoftApCallback";

    /**
     * A null map arrives as null and a null value stays null after the round trip, so
     * implementations receive both cases as sent.
     */
    void onTetheredSoftApConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) throws RemoteException;
    void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) throws RemoteException;
    void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map) throws RemoteException;
    void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map) throws RemoteException;


    /**
     * Receiving side: an object extending this class implements the four methods and is handed out
     * as a binder; remote calls reach it through onTransact.
     */
    abstract class Stub extends android.os.Binder implements IMicarSoftApCallback {
        /**
         * These codes are shared with Proxy, and onTransact dispatches only on these numbers, so
         * changing one on one side alone breaks dispatch.
         */
        static final int TRANSACTION_onTetheredSoftApConnectedClientsChanged = 1;
        static final int TRANSACTION_onLocalOnlyHotspotConnectedClientsChanged = 2;
        static final int TRANSACTION_onTetheredSoftApInfoChanged = 3;
        static final int TRANSACTION_onLocalOnlyHotspotInfoChanged = 4;

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface on this object return the
            // object itself, which lets asInterface skip the Proxy within one process.
            attachInterface(this, IMicarSoftApCallback.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when the binder is local and
         * implements this interface. Otherwise it returns a new Proxy that marshals every call, so
         * each call with a remote binder creates a fresh Proxy.
         */
        public static IMicarSoftApCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(IMicarSoftApCallback.DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMicarSoftApCallback)) {
                return ((IMicarSoftApCallback) iin);
            }
            return new android.net.wifi.IMicarSoftApCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Wire layout read here: an int count, then that many entries of string key, int
                // flag, and the object's parcel form when the flag is nonzero. Example: 2, "a", 1,
                // <info>, "b", 0 gives {a=info, b=null}. A negative count yields a null map and an
                // empty range, so no entries are read.
                case TRANSACTION_onTetheredSoftApConnectedClientsChanged:
                {
                    data.enforceInterface(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    int mapSize = data.readInt();
                    Map<String, MicarSoftApClientInfo> map = mapSize >= 0 ? new HashMap<>() : null;
                    // Each pass consumes exactly one entry from data, so entries must be read
                    // strictly in order. Duplicate keys collapse because HashMap.put keeps only
                    // the later value.
                    IntStream.range(0, mapSize).forEach(e->{
                        readClientInfoMap(data, map, mapSize);
                    });
                    // No reply is written, because the Proxy sends this code one-way and passes a
                    // null reply parcel.
                    onTetheredSoftApConnectedClientsChanged(map);
                    return true;
                }
                // Same layout and handling as the tethered clients case; only the handler that
                // receives the map differs.
                case TRANSACTION_onLocalOnlyHotspotConnectedClientsChanged:
                {
                    data.enforceInterface(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    int mapSize = data.readInt();
                    Map<String, MicarSoftApClientInfo> map = mapSize >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, mapSize).forEach(e->{
                        readClientInfoEntries(data, map, mapSize);
                    });
                    onLocalOnlyHotspotConnectedClientsChanged(map);
                    return true;
                }
                // Same layout, but each present value is built by MicarSoftApInfo.CREATOR, so the
                // sender must have written a MicarSoftApInfo for this code or every later read
                // goes out of step.
                case TRANSACTION_onTetheredSoftApInfoChanged:
                {
                    data.enforceInterface(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    int mapSize = data.readInt();
                    Map<String, MicarSoftApInfo> map = mapSize >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, mapSize).forEach(e->{
                        readSoftApInfoMap(data, map, mapSize);
                    });
                    onTetheredSoftApInfoChanged(map);
                    return true;
                }
                case TRANSACTION_onLocalOnlyHotspotInfoChanged:
                {
                    data.enforceInterface(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    int mapSize = data.readInt();
                    Map<String, MicarSoftApInfo> map = mapSize >= 0 ? new HashMap<>() : null;
                    IntStream.range(0, mapSize).forEach(e->{
                        readSoftApInfoEntries(data, map, mapSize);
                    });
                    onLocalOnlyHotspotInfoChanged(map);
                    return true;
                }
                default:
                    break;
                case 1598968902:
                {
                    reply.writeString(IMicarSoftApCallback.DESCRIPTOR);
                    return true;
                }
            }
            // Codes not matched above are passed to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side: wraps a remote IBinder and turns each call into a one-way transaction,
         * writing fields in exactly the order Stub.onTransact reads them.
         */
        public static class Proxy implements IMicarSoftApCallback {
            /**
             * Fallback shared by every Proxy of this interface in the process; it is set once
             * through Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static IMicarSoftApCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMicarSoftApCallback.DESCRIPTOR;
            }

            /**
             * Encodes the map as -1 when it is null, and otherwise as its size followed by key,
             * flag and payload for each entry, in the map's own iteration order. With FLAG_ONEWAY
             * and no reply parcel, the caller does not wait for the receiver, and no remote
             * exception comes back.
             */
            @Override
            public void onTetheredSoftApConnectedClientsChanged(Map<String, MicarSoftApClientInfo> refinfoMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    if (refinfoMap == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(refinfoMap.size());
                        refinfoMap.forEach((k, v) -> {
                            _data.writeString(k);
                            if (v != null) {
                                _data.writeInt(1);
                                v.writeToParcel(_data, 0);
                            } else {
                                _data.writeInt(0);
                            }
                        });
                    }
                    // When transact returns false and a fallback is installed, the same map is
                    // delivered to the fallback locally instead.
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_onTetheredSoftApConnectedClientsChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTetheredSoftApConnectedClientsChanged(refinfoMap);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when writeToParcel
                    // or transact throws.
                    _data.recycle();
                }
            }

            /**
             * Same encoding and one-way send as the tethered clients method, under its own
             * transaction code.
             */
            @Override
            public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> refinfoMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    if (refinfoMap == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(refinfoMap.size());
                        refinfoMap.forEach((k, v) -> {
                            _data.writeString(k);
                            if (v != null) {
                                _data.writeInt(1);
                                v.writeToParcel(_data, 0);
                            } else {
                                _data.writeInt(0);
                            }
                        });
                    }
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_onLocalOnlyHotspotConnectedClientsChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLocalOnlyHotspotConnectedClientsChanged(refinfoMap);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Values here are MicarSoftApInfo objects, which the Stub side reads back with
             * MicarSoftApInfo.CREATOR for this code.
             */
            @Override
            public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> refinfoMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    if (refinfoMap == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(refinfoMap.size());
                        refinfoMap.forEach((k, v) -> {
                            _data.writeString(k);
                            if (v != null) {
                                _data.writeInt(1);
                                v.writeToParcel(_data, 0);
                            } else {
                                _data.writeInt(0);
                            }
                        });
                    }
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_onTetheredSoftApInfoChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTetheredSoftApInfoChanged(refinfoMap);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same encoding as onTetheredSoftApInfoChanged, sent under the local-only hotspot info
             * code.
             */
            @Override
            public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> refinfoMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(android.net.wifi.IMicarSoftApCallback.DESCRIPTOR);
                    if (refinfoMap == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(refinfoMap.size());
                        refinfoMap.forEach((k, v) -> {
                            _data.writeString(k);
                            if (v != null) {
                                _data.writeInt(1);
                                v.writeToParcel(_data, 0);
                            } else {
                                _data.writeInt(0);
                            }
                        });
                    }
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_onLocalOnlyHotspotInfoChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLocalOnlyHotspotInfoChanged(refinfoMap);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * A second call throws even when its argument is null. A null argument on the first call
         * returns false and sets nothing. Nothing here clears or replaces a fallback once it is
         * set.
         */
        public static boolean setDefaultImpl(IMicarSoftApCallback impl) {
            if (android.net.wifi.IMicarSoftApCallback.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                android.net.wifi.IMicarSoftApCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMicarSoftApCallback getDefaultImpl() {
            return android.net.wifi.IMicarSoftApCallback.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Reads one entry: the key, then an int flag, where nonzero means a client info follows
         * and zero leaves the value null. The parcel position ends just past this entry, ready for
         * the next call.
         */
        public static void readClientInfoMap(Parcel parcel , Map<String, MicarSoftApClientInfo> map, int size){
            String key = parcel.readString();
            MicarSoftApClientInfo clientInfoObj = parcel.readInt() != 0
                    ? MicarSoftApClientInfo.CREATOR.createFromParcel(parcel) : null;
            map.put(key, clientInfoObj);
        }
        /**
         * Same read as readClientInfoMap, and it advances the parcel past one full entry per call.
         */
        public static void readClientInfoEntries(Parcel parcel , Map<String, MicarSoftApClientInfo> map, int size){
            String key = parcel.readString();
            MicarSoftApClientInfo clientInfoObj = parcel.readInt() != 0
                    ? MicarSoftApClientInfo.CREATOR.createFromParcel(parcel) : null;
            map.put(key, clientInfoObj);
        }
        /**
         * Reads one key and, when the flag is nonzero, a MicarSoftApInfo. If the flag disagrees
         * with what the sender wrote, every later read is misaligned.
         */
        public static void readSoftApInfoMap(Parcel parcel , Map<String, MicarSoftApInfo> map, int size){
            String key = parcel.readString();
            MicarSoftApInfo softApInfoObj = parcel.readInt() != 0
                    ? MicarSoftApInfo.CREATOR.createFromParcel(parcel) : null;
            map.put(key, softApInfoObj);
        }
        /**
         * Same read as readSoftApInfoMap, used for the local-only hotspot info code.
         */
        public static void readSoftApInfoEntries(Parcel parcel , Map<String, MicarSoftApInfo> map, int size){
            String key = parcel.readString();
            MicarSoftApInfo softApInfoObj = parcel.readInt() != 0
                    ? MicarSoftApInfo.CREATOR.createFromParcel(parcel) : null;
            map.put(key, softApInfoObj);
        }
    }

    /**
     * No-op implementation whose methods discard the map. Because asBinder returns null, it can
     * serve only as a local object, for example as the fallback installed by setDefaultImpl.
     */
    public static class Default implements IMicarSoftApCallback {
        @Override
        public void onTetheredSoftApConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) throws RemoteException {

        }

        @Override
        public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) throws RemoteException {

        }

        @Override
        public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map) throws RemoteException {

        }

        @Override
        public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
