/*
 * Declares a Binder interface of 34 calls and the classes that carry those calls between
 * processes. A caller gets an INetBusService from Stub.asInterface. That gives back the local
 * object when it lives in the same process, or else a Proxy that packs the arguments into a Parcel
 * and sends them one-way under a numeric code. On the receiving side, Stub.onTransact checks the
 * interface token, reads the same arguments in the same order and calls the matching method of the
 * implementing subclass. No call returns data directly: every call except track carries a
 * ResultReceiver for its results, and the _Parcel helper moves nullable Parcelable arguments
 * behind a presence flag.
 */
package com.xiaomi.continuity.netbus;

import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * Contract shared by caller and service: every method is void and declares RemoteException,
 * because in a remote process each call becomes a Binder transaction that may fail in transport.
 */
public interface INetBusService extends IInterface {
    /**
     * Written as the interface token at the head of every outgoing Parcel and checked by
     * enforceInterface when a numbered transaction arrives. The Stub constructor also registers
     * itself under this string, so asInterface can find a same-process implementation; a different
     * value on either side makes every numbered call fail the check.
     */
    String DESCRIPTOR = "com.xiaomi.continuity.netbus.INetBusService";

    /**
     * Sent as code 3 with the token binder, service_name, device_id and the callback in that
     * order. Because the Proxy sends one-way, a RemoteException here reports only a transport
     * failure, never an error raised inside the service.
     */
    void RegisterService(IBinder token, String service_name, String device_id, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 16: a string, then err as a plain int with no range check on either side, then
     * auth_token as a length-prefixed byte array that may be null.
     */
    void confirmConnection(String token, int err, byte[] auth_token, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 19 with one string and the callback, exactly the layout of refreshHeartbeat
     * under code 18; since only the code tells them apart, a swapped number would silently deliver
     * one request to the other method.
     */
    void disconnect(String token, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 2 carrying only the callback; whatever the service produces can come back only
     * through that ResultReceiver, since the transaction has no reply Parcel.
     */
    void getErrMsgMaps(ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 32 with the token binder followed by the callback.
     */
    void getRuntimeStateInfo(IBinder token, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 1, the lowest code in the range that onTransact guards with the interface-token
     * check.
     */
    void getVersion(ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 18; see disconnect for the shared layout.
     */
    void refreshHeartbeat(String token, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 20. Options go behind a presence flag, and the listener crosses as its binder,
     * which the receiving side turns back into an IServerConnectionListener, so the service can
     * call into the caller's process.
     */
    void registerConnectionListener(IBinder token, String service_name, String device_id, ServerConnectionOptions options, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 10 with the token binder, service_name, the listener's binder and the callback;
     * unregisterDiscoveryListener uses the identical layout under code 11.
     */
    void registerDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 28, laid out like code 10 except that the string is service_uuid; its
     * unregister partner is code 29.
     */
    void registerDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 30; the IntentFilter is a Parcelable behind a presence flag, so a null filter
     * arrives as null rather than as an empty filter.
     */
    void registerEventListener(IBinder token, IntentFilter events, IEventListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 23 with the token binder, device_id, the listener's binder and the callback;
     * unregisterPayloadListener mirrors it under code 24.
     */
    void registerPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 33 with the token binder, the listener's binder and the callback; the
     * unregister partner is code 34 with the same layout.
     */
    void registerRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 14 with no token binder. Here auth_token travels as a String, whereas
     * confirmConnection sends its auth_token as a byte array.
     */
    void requestConnection(String service_name, String device_id, String auth_token, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 15; the LinkAddress leads the parcel behind a presence flag, followed by
     * device_id, flagged options, the listener's binder and the callback.
     */
    void requestConnectionbyAddress(LinkAddress address, String device_id, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 22. The whole payload is copied into one Parcel, so its size is bounded by the
     * Binder transaction buffer, and an oversized parcel makes transact throw a RemoteException
     * such as TransactionTooLargeException.
     */
    void sendPayload(String device_id, byte[] payload, PayloadOptions options, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 6 as an int followed by a long. Parcel primitives carry no type tags, so the
     * reader must use readInt then readLong in exactly this order.
     */
    void setAdvertisingConfig(IBinder token, int adv_group, long custom_body, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 9 with the same token, int, long and callback layout as code 6.
     */
    void setDiscoveryConfig(IBinder token, int scan_mode, long custom_body, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 17 with a string, the mode int and the callback.
     */
    void setHeartbeatMode(String device_id, int mode, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 4. The two byte arrays go filter first, then data; both are untyped arrays, so
     * reversing the writes or the reads would swap them on arrival without any error.
     */
    void startAdvertising(IBinder token, String service_name, String device_id, StartAdvertisingOptions options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 26, laid out like code 4 but with service_uuid and the V2 options type, whose
     * Creator must match on both sides.
     */
    void startAdvertisingV2(IBinder token, String service_uuid, String device_id, StartAdvertisingOptionsV2 options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 12 with the token binder, service_name, the transport int and the callback;
     * stopConnectionServer uses the same layout under code 13.
     */
    void startConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 7: token binder, service_name, device_id, flagged options, callback.
     */
    void startDiscovery(IBinder token, String service_name, String device_id, StartDiscoveryOptions options, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 25, laid out like code 7 with service_uuid and the V2 options type.
     */
    void startDiscoveryV2(IBinder token, String service_uuid, String device_id, StartDiscoveryOptionsV2 options, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 5; unlike startAdvertising it carries no byte arrays.
     */
    void stopAdvertising(IBinder token, String service_name, String device_id, StopAdvertisingOptions options, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 13; see startConnectionServer.
     */
    void stopConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 8; unlike startDiscovery it sends no device_id, only the token, service_name,
     * flagged options and callback.
     */
    void stopDiscovery(IBinder token, String service_name, StopDiscoveryOptions options, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 27, and it is the only call without a ResultReceiver, so a caller never learns
     * whether the event was handled.
     */
    void track(String name, Bundle info) throws RemoteException;

    /**
     * Sent as code 21 with the token binder, service_name, the listener's binder and the callback.
     */
    void unregisterConnectionListener(IBinder token, String service_name, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 11; see registerDiscoveryListener.
     */
    void unregisterDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 29; see registerDiscoveryListenerV2.
     */
    void unregisterDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 31 with the token binder, the listener's binder and the callback, with no
     * IntentFilter.
     */
    void unregisterEventListener(IBinder token, IEventListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 24; see registerPayloadListener.
     */
    void unregisterPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * Sent as code 34; see registerRuntimeStateChangeListener.
     */
    void unregisterRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException;

    /**
     * No-op implementation of every call: each method returns without reading its arguments or
     * invoking its callback, so a caller waiting on a ResultReceiver from this object never hears
     * back.
     */
    public static class Default implements INetBusService {
        public void getVersion(ResultReceiver cb) throws RemoteException {
        }

        public void getErrMsgMaps(ResultReceiver cb) throws RemoteException {
        }

        public void RegisterService(IBinder token, String service_name, String device_id, ResultReceiver callback) throws RemoteException {
        }

        public void startAdvertising(IBinder token, String service_name, String device_id, StartAdvertisingOptions options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException {
        }

        public void stopAdvertising(IBinder token, String service_name, String device_id, StopAdvertisingOptions options, ResultReceiver callback) throws RemoteException {
        }

        public void setAdvertisingConfig(IBinder token, int adv_group, long custom_body, ResultReceiver callback) throws RemoteException {
        }

        public void startDiscovery(IBinder token, String service_name, String device_id, StartDiscoveryOptions options, ResultReceiver callback) throws RemoteException {
        }

        public void stopDiscovery(IBinder token, String service_name, StopDiscoveryOptions options, ResultReceiver callback) throws RemoteException {
        }

        public void setDiscoveryConfig(IBinder token, int scan_mode, long custom_body, ResultReceiver callback) throws RemoteException {
        }

        public void registerDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void startConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException {
        }

        public void stopConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException {
        }

        public void requestConnection(String service_name, String device_id, String auth_token, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void requestConnectionbyAddress(LinkAddress address, String device_id, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void confirmConnection(String device_id, int err, byte[] auth_token, ResultReceiver callback) throws RemoteException {
        }

        public void setHeartbeatMode(String device_id, int mode, ResultReceiver cb) throws RemoteException {
        }

        public void refreshHeartbeat(String device_id, ResultReceiver cb) throws RemoteException {
        }

        public void disconnect(String device_id, ResultReceiver cb) throws RemoteException {
        }

        public void registerConnectionListener(IBinder token, String service_name, String listener_name, ServerConnectionOptions options, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterConnectionListener(IBinder token, String service_name, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void sendPayload(String device_id, byte[] payload, PayloadOptions option, ResultReceiver callback) throws RemoteException {
        }

        public void registerPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void startDiscoveryV2(IBinder token, String service_uuid, String device_id, StartDiscoveryOptionsV2 options, ResultReceiver callback) throws RemoteException {
        }

        public void startAdvertisingV2(IBinder token, String service_uuid, String device_id, StartAdvertisingOptionsV2 options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException {
        }

        /**
         * Returns at once like the rest; track has no callback, so nothing here differs in effect
         * from a real service ignoring the event.
         */
        public void track(String name, Bundle info) throws RemoteException {
        }

        public void registerDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void registerEventListener(IBinder token, IntentFilter events, IEventListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterEventListener(IBinder token, IEventListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void getRuntimeStateInfo(IBinder token, ResultReceiver callback) throws RemoteException {
        }

        public void registerRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException {
        }

        public void unregisterRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException {
        }

        /**
         * Returns null instead of a binder, so writing this object into a Parcel sends a null
         * binder and the receiving side gets no live object.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side: a concrete service subclasses Stub, implements the 34 methods and publishes
     * the instance as its binder. Incoming Parcels are then turned back into method calls by
     * onTransact.
     */
    public static abstract class Stub extends Binder implements INetBusService {
        /**
         * One code per method, from 1 to 34. The Proxy writes the same numbers as literals and
         * onTransact matches them as literal cases, so all three places must agree or a call lands
         * on the wrong method or falls through to Binder.onTransact.
         */
        static final int TRANSACTION_RegisterService = 3;
        static final int TRANSACTION_confirmConnection = 16;
        static final int TRANSACTION_disconnect = 19;
        static final int TRANSACTION_getErrMsgMaps = 2;
        static final int TRANSACTION_getRuntimeStateInfo = 32;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_refreshHeartbeat = 18;
        static final int TRANSACTION_registerConnectionListener = 20;
        static final int TRANSACTION_registerDiscoveryListener = 10;
        static final int TRANSACTION_registerDiscoveryListenerV2 = 28;
        static final int TRANSACTION_registerEventListener = 30;
        static final int TRANSACTION_registerPayloadListener = 23;
        static final int TRANSACTION_registerRuntimeStateChangeListener = 33;
        static final int TRANSACTION_requestConnection = 14;
        static final int TRANSACTION_requestConnectionbyAddress = 15;
        static final int TRANSACTION_sendPayload = 22;
        static final int TRANSACTION_setAdvertisingConfig = 6;
        static final int TRANSACTION_setDiscoveryConfig = 9;
        static final int TRANSACTION_setHeartbeatMode = 17;
        static final int TRANSACTION_startAdvertising = 4;
        static final int TRANSACTION_startAdvertisingV2 = 26;
        static final int TRANSACTION_startConnectionServer = 12;
        static final int TRANSACTION_startDiscovery = 7;
        static final int TRANSACTION_startDiscoveryV2 = 25;
        static final int TRANSACTION_stopAdvertising = 5;
        static final int TRANSACTION_stopConnectionServer = 13;
        static final int TRANSACTION_stopDiscovery = 8;
        static final int TRANSACTION_track = 27;
        static final int TRANSACTION_unregisterConnectionListener = 21;
        static final int TRANSACTION_unregisterDiscoveryListener = 11;
        static final int TRANSACTION_unregisterDiscoveryListenerV2 = 29;
        static final int TRANSACTION_unregisterEventListener = 31;
        static final int TRANSACTION_unregisterPayloadListener = 24;
        static final int TRANSACTION_unregisterRuntimeStateChangeListener = 34;

        /**
         * Caller-side implementation used when the binder belongs to another process. It keeps no
         * state besides the remote binder, and every method follows one pattern: obtain a Parcel,
         * write the token and arguments, transact one-way, then recycle.
         */
        public static class Proxy implements INetBusService {
            /**
             * Binder that every call is sent through; set once in the constructor and returned by
             * asBinder, so passing the Proxy on in another Parcel sends the same remote object.
             */
            private IBinder mRemote;

            /**
             * Stores the binder as given; asInterface only constructs a Proxy with a non-null
             * binder.
             */
            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Answered locally from the constant, without a transaction to the remote side.
             */
            public String getInterfaceDescriptor() {
                return INetBusService.DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void getVersion(ResultReceiver cb) throws RemoteException {
                // Taken from the platform's Parcel pool; the finally block returns it even when a
                // write or transact throws, so a failure never leaks pooled Parcels.
                Parcel _data = Parcel.obtain();
                try {
                    // The interface token must come before any argument, because enforceInterface
                    // on the receiving side reads it first and rejects the whole call on a
                    // mismatch.
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    // A null cb writes just the int 0; a non-null one writes 1 followed by its
                    // contents, as _Parcel.writeTypedObject shows.
                    _Parcel.writeTypedValue(_data, cb);
                    // Reply is null and flag 1 is IBinder.FLAG_ONEWAY, so transact returns without
                    // waiting for the service and any result comes back on cb. It can still throw
                    // RemoteException, for example DeadObjectException when the remote process has
                    // gone.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void getErrMsgMaps(ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _Parcel.writeTypedValue(_data, cb);
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes four values after the token; the receiving case 3 reads them back with
             * readStrongBinder, two readString calls and the flagged ResultReceiver.
             */
            public void RegisterService(IBinder token, String service_name, String device_id, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    // Written as a live binder reference, so the service receives that same binder
                    // object rather than a copy of any data.
                    _data.writeStrongBinder(token);
                    // writeString accepts null, and the matching readString on the other side then
                    // yields null.
                    _data.writeString(service_name);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Seven values follow the interface token here, the longest layout besides
             * startAdvertisingV2.
             */
            public void startAdvertising(IBinder token, String service_name, String device_id, StartAdvertisingOptions options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    // writeByteArray stores the length and then the bytes; a null array is written
                    // as length -1, which createByteArray on the other side turns back into null.
                    _data.writeByteArray(private_data_filter);
                    _data.writeByteArray(private_data);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void stopAdvertising(IBinder token, String service_name, String device_id, StopAdvertisingOptions options, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(5, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void setAdvertisingConfig(IBinder token, int adv_group, long custom_body, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    // The int and the long are written raw, with no presence flag, because
                    // primitives cannot be null.
                    _data.writeInt(adv_group);
                    _data.writeLong(custom_body);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(6, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void startDiscovery(IBinder token, String service_name, String device_id, StartDiscoveryOptions options, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(7, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void stopDiscovery(IBinder token, String service_name, StopDiscoveryOptions options, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _Parcel.writeTypedValue(_data, options);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(8, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void setDiscoveryConfig(IBinder token, int scan_mode, long custom_body, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeInt(scan_mode);
                    _data.writeLong(custom_body);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(9, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    // writeStrongInterface writes the listener's binder, or a null binder when the
                    // listener is null, so the receiving side can rebuild a callable listener.
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(10, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterDiscoveryListener(IBinder token, String service_name, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(11, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void startConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    // The transport int sits between the string and the callback; case 12 reads it
                    // with readInt at the same position.
                    _data.writeInt(transport);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(12, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void stopConnectionServer(IBinder token, String service_name, int transport, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeInt(transport);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(13, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void requestConnection(String service_name, String device_id, String auth_token, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(service_name);
                    _data.writeString(device_id);
                    // auth_token is a String here, so it is read with readString, not
                    // createByteArray.
                    _data.writeString(auth_token);
                    _Parcel.writeTypedValue(_data, options);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(14, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void requestConnectionbyAddress(LinkAddress address, String device_id, ClientConnectionOptions options, IClientConnectionListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    // LinkAddress is written through _Parcel, so its presence flag comes first; a
                    // null address costs just one int.
                    _Parcel.writeTypedValue(_data, address);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(15, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void confirmConnection(String device_id, int err, byte[] auth_token, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(device_id);
                    _data.writeInt(err);
                    // Here auth_token is a byte array and is matched by createByteArray in case
                    // 16.
                    _data.writeByteArray(auth_token);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(16, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void setHeartbeatMode(String device_id, int mode, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(device_id);
                    _data.writeInt(mode);
                    _Parcel.writeTypedValue(_data, cb);
                    this.mRemote.transact(17, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void refreshHeartbeat(String device_id, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, cb);
                    this.mRemote.transact(18, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void disconnect(String device_id, ResultReceiver cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, cb);
                    this.mRemote.transact(19, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerConnectionListener(IBinder token, String service_name, String listener_name, ServerConnectionOptions options, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    // The third value is a string the receiving side reads with a second
                    // readString; its position, not its name, decides where it lands.
                    _data.writeString(listener_name);
                    _Parcel.writeTypedValue(_data, options);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(20, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterConnectionListener(IBinder token, String service_name, IServerConnectionListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_name);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(21, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void sendPayload(String device_id, byte[] payload, PayloadOptions option, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(device_id);
                    // The payload bytes are copied into the Parcel at this point, so changing the
                    // caller's array afterwards does not change what is sent.
                    _data.writeByteArray(payload);
                    _Parcel.writeTypedValue(_data, option);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(22, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(device_id);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(23, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterPayloadListener(IBinder token, String device_id, IPayloadListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(device_id);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(24, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void startDiscoveryV2(IBinder token, String service_uuid, String device_id, StartDiscoveryOptionsV2 options, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_uuid);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(25, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void startAdvertisingV2(IBinder token, String service_uuid, String device_id, StartAdvertisingOptionsV2 options, byte[] private_data_filter, byte[] private_data, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_uuid);
                    _data.writeString(device_id);
                    _Parcel.writeTypedValue(_data, options);
                    _data.writeByteArray(private_data_filter);
                    _data.writeByteArray(private_data);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(26, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void track(String name, Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeString(name);
                    // The Bundle goes behind a presence flag, so a null info arrives as null.
                    _Parcel.writeTypedValue(_data, info);
                    this.mRemote.transact(27, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_uuid);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(28, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterDiscoveryListenerV2(IBinder token, String service_uuid, IDiscoveryListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(service_uuid);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(29, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerEventListener(IBinder token, IntentFilter events, IEventListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    // The IntentFilter is written through _Parcel and read back with
                    // IntentFilter.CREATOR in case 30.
                    _Parcel.writeTypedValue(_data, events);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(30, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterEventListener(IBinder token, IEventListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(31, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void getRuntimeStateInfo(IBinder token, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(32, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void registerRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    this.mRemote.transact(33, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void unregisterRuntimeStateChangeListener(IBinder token, IRuntimeStateChangeListener listener, ResultReceiver callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(INetBusService.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeStrongInterface(listener);
                    _Parcel.writeTypedValue(_data, callback);
                    // Code 34 is the highest in use; any code above it reaching onTransact falls
                    // to its default branch.
                    this.mRemote.transact(34, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface in the same
         * process returns it, and asInterface then skips the Proxy and its Parcel round trip.
         */
        public Stub() {
            attachInterface(this, INetBusService.DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. A null binder gives null. A same-process Stub comes
         * back as itself, so its methods run directly on the caller's thread. Any other binder
         * gets a new Proxy on every call.
         */
        public static INetBusService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(INetBusService.DESCRIPTOR);
            // A local interface of some other type under the same descriptor is not cast; the
            // binder is wrapped in a Proxy instead.
            if (iin == null || !(iin instanceof INetBusService)) {
                return new Proxy(obj);
            }
            return (INetBusService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads arguments in the exact order the Proxy wrote them, calls the matching method and
         * returns true. Numbered calls write nothing into reply, which matches the Proxy passing
         * null; results go through the ResultReceiver read from the parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Example: getVersion arrives as code 1, inside 1 to 16777215 (FIRST_CALL_TRANSACTION
            // to LAST_CALL_TRANSACTION), so the token is checked and a mismatch throws
            // SecurityException. INTERFACE_TRANSACTION, 1598968902, lies outside the range and
            // skips the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(INetBusService.DESCRIPTOR);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    // Answers the platform's descriptor query by writing DESCRIPTOR into the
                    // reply; this is the one branch here that writes a reply.
                    reply.writeString(INetBusService.DESCRIPTOR);
                    return true;
                default:
                    // The inner switch handles the numbered codes; each case reads all of its
                    // arguments before the call runs.
                    switch (code) {
                        case 1:
                            // Arguments are read inline, and Java evaluates method arguments left
                            // to right, so the reads happen in the Proxy's write order; moving a
                            // read into a different argument slot would shift every later field.
                            getVersion((ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 2:
                            getErrMsgMaps((ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 3:
                            // The two readString calls take service_name and then device_id, in
                            // the order the Proxy wrote them.
                            RegisterService(data.readStrongBinder(), data.readString(), data.readString(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 4:
                            // Each createByteArray consumes one length-prefixed array, first the
                            // filter and then the data, and returns null when the sender wrote
                            // null.
                            startAdvertising(data.readStrongBinder(), data.readString(), data.readString(), (StartAdvertisingOptions) _Parcel.readTypedValue(data, StartAdvertisingOptions.CREATOR), data.createByteArray(), data.createByteArray(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 5:
                            stopAdvertising(data.readStrongBinder(), data.readString(), data.readString(), (StopAdvertisingOptions) _Parcel.readTypedValue(data, StopAdvertisingOptions.CREATOR), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 6:
                            // readInt then readLong mirror the Proxy's writeInt and writeLong;
                            // reading them in the other order would misread both values.
                            setAdvertisingConfig(data.readStrongBinder(), data.readInt(), data.readLong(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 7:
                            startDiscovery(data.readStrongBinder(), data.readString(), data.readString(), (StartDiscoveryOptions) _Parcel.readTypedValue(data, StartDiscoveryOptions.CREATOR), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 8:
                            stopDiscovery(data.readStrongBinder(), data.readString(), (StopDiscoveryOptions) _Parcel.readTypedValue(data, StopDiscoveryOptions.CREATOR), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 9:
                            setDiscoveryConfig(data.readStrongBinder(), data.readInt(), data.readLong(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 10:
                            // The token binder is read first, then the listener binder, which
                            // IDiscoveryListener.Stub.asInterface converts into the listener type
                            // before the call.
                            registerDiscoveryListener(data.readStrongBinder(), data.readString(), IDiscoveryListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 11:
                            unregisterDiscoveryListener(data.readStrongBinder(), data.readString(), IDiscoveryListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 12:
                            startConnectionServer(data.readStrongBinder(), data.readString(), data.readInt(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 13:
                            stopConnectionServer(data.readStrongBinder(), data.readString(), data.readInt(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 14:
                            // All three leading strings are read positionally, so the third
                            // readString yields the auth_token string.
                            requestConnection(data.readString(), data.readString(), data.readString(), (ClientConnectionOptions) _Parcel.readTypedValue(data, ClientConnectionOptions.CREATOR), IClientConnectionListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 15:
                            // The LinkAddress is read through _Parcel with LinkAddress.CREATOR and
                            // consumes only its flag when the sender passed null.
                            requestConnectionbyAddress((LinkAddress) _Parcel.readTypedValue(data, LinkAddress.CREATOR), data.readString(), (ClientConnectionOptions) _Parcel.readTypedValue(data, ClientConnectionOptions.CREATOR), IClientConnectionListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 16:
                            // err is read as a raw int and handed on unchecked.
                            confirmConnection(data.readString(), data.readInt(), data.createByteArray(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 17:
                            setHeartbeatMode(data.readString(), data.readInt(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 18:
                            refreshHeartbeat(data.readString(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 19:
                            disconnect(data.readString(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 20:
                            registerConnectionListener(data.readStrongBinder(), data.readString(), data.readString(), (ServerConnectionOptions) _Parcel.readTypedValue(data, ServerConnectionOptions.CREATOR), IServerConnectionListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 21:
                            unregisterConnectionListener(data.readStrongBinder(), data.readString(), IServerConnectionListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 22:
                            // createByteArray allocates a new array holding the payload, or
                            // returns null when a null payload was sent.
                            sendPayload(data.readString(), data.createByteArray(), (PayloadOptions) _Parcel.readTypedValue(data, PayloadOptions.CREATOR), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 23:
                            registerPayloadListener(data.readStrongBinder(), data.readString(), IPayloadListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 24:
                            unregisterPayloadListener(data.readStrongBinder(), data.readString(), IPayloadListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 25:
                            startDiscoveryV2(data.readStrongBinder(), data.readString(), data.readString(), (StartDiscoveryOptionsV2) _Parcel.readTypedValue(data, StartDiscoveryOptionsV2.CREATOR), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 26:
                            startAdvertisingV2(data.readStrongBinder(), data.readString(), data.readString(), (StartAdvertisingOptionsV2) _Parcel.readTypedValue(data, StartAdvertisingOptionsV2.CREATOR), data.createByteArray(), data.createByteArray(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 27:
                            // track reads no callback; the Bundle is the last value in its parcel.
                            track(data.readString(), (Bundle) _Parcel.readTypedValue(data, Bundle.CREATOR));
                            return true;
                        case 28:
                            registerDiscoveryListenerV2(data.readStrongBinder(), data.readString(), IDiscoveryListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 29:
                            unregisterDiscoveryListenerV2(data.readStrongBinder(), data.readString(), IDiscoveryListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 30:
                            // The IntentFilter is rebuilt from the parcel through its Creator
                            // before the listener binder is read.
                            registerEventListener(data.readStrongBinder(), (IntentFilter) _Parcel.readTypedValue(data, IntentFilter.CREATOR), IEventListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 31:
                            unregisterEventListener(data.readStrongBinder(), IEventListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 32:
                            getRuntimeStateInfo(data.readStrongBinder(), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 33:
                            registerRuntimeStateChangeListener(data.readStrongBinder(), IRuntimeStateChangeListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        case 34:
                            unregisterRuntimeStateChangeListener(data.readStrongBinder(), IRuntimeStateChangeListener.Stub.asInterface(data.readStrongBinder()), (ResultReceiver) _Parcel.readTypedValue(data, ResultReceiver.CREATOR));
                            return true;
                        default:
                            // Codes not matched here, including system codes other than
                            // INTERFACE_TRANSACTION, go to Binder.onTransact, which returns false
                            // for codes it does not handle.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }
    }

    // Null-aware read/write of Parcelable values: a leading int flags presence.
    static class _Parcel {
        /**
         * Reads a value written by writeTypedValue; the result is an Object, and each caller casts
         * it to the type of the Creator it passed.
         */
        public static Object readTypedValue(Parcel p, Parcelable.Creator c) {
            return readTypedObject(p, c);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Any non-zero flag counts as present. A flag of 0 returns null without calling the
            // Creator, so no bytes past the flag are consumed; for example, a null callback
            // arrives as the single int 0 and yields null.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Passes flags of 0 to writeToParcel, so no PARCELABLE_WRITE_RETURN_VALUE hint is set for
         * the value.
         */
        public static void writeTypedValue(Parcel p, Parcelable v) {
            writeTypedObject(p, v, 0);
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                // The flag 1 precedes the body so the reader knows to call the Creator; the body's
                // layout comes from the value's writeToParcel and must match what its Creator
                // reads.
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            // A null value costs just this one int, and readTypedObject turns it back into null.
            parcel.writeInt(0);
        }
    }
}
