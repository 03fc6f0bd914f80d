/*
 * Carries scan-event callbacks across a Binder boundary. A caller holds a Proxy that packs each
 * event into a Parcel and sends it one-way. The receiving side subclasses Stub, whose onTransact
 * unpacks the Parcel and calls its own method. Both sides tie each method to a fixed transaction
 * code and check the same descriptor token first. When the remote side does not handle a
 * transaction, a Proxy passes the event to a process-wide default implementation, if one was set.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiuiNearbyScanCallback extends IInterface {

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException;

    void onScanStart() throws RemoteException;

    void onScanStop() throws RemoteException;

    public static abstract class Stub extends Binder implements IMiuiNearbyScanCallback {
        /**
         * Every Proxy call writes this as the interface token, and onTransact enforces it, so both
         * sides must use the same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiNearbyScanCallback";
        /**
         * These codes are the wire contract between Proxy and Stub, so changing one breaks any
         * peer still using the old number.
         */
        public static final int TRANSACTION_onDeviceFound = 3;
        public static final int TRANSACTION_onScanStart = 1;
        public static final int TRANSACTION_onScanStop = 2;

        public static IMiuiNearbyScanCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process and implements
         * this interface, which skips marshalling. Otherwise it wraps the binder in a Proxy. A
         * null binder gives null.
         */
        public static IMiuiNearbyScanCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IMiuiNearbyScanCallback)) {
                return new Proxy(binder);
            }
            return (IMiuiNearbyScanCallback) localInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Reads each Parcel in exactly the order the matching Proxy method wrote it. An
            // unrecognised code falls through to Binder's own handling, except the one extra code
            // checked below, which is answered by writing the descriptor into reply.
            if (code != TRANSACTION_onScanStart) {
                if (code != TRANSACTION_onScanStop) {
                    if (code != TRANSACTION_onDeviceFound) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag: 0 means the device was null and no
                    // device data follows. Then come rssi and the scan record, in that order.
                    onDeviceFound(data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null, data.readInt(), data.createByteArray());
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onScanStop();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onScanStart();
            return true;
        }

        public static class Proxy implements IMiuiNearbyScanCallback {
            /**
             * Shared by all proxies and stored only through setDefaultImpl.
             */
            public static IMiuiNearbyScanCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(rssi);
                    data.writeByteArray(scanRecord);
                    // Flag 1 makes the call one-way, so no reply Parcel is passed. If transact
                    // returns false, the remote did not handle the call, and only then is the
                    // event delivered to the default implementation, when one exists.
                    if (this.mRemote.transact(3, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onDeviceFound(device, rssi, scanRecord);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
            public void onScanStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same one-way send and fallback as onDeviceFound, with only the interface
                    // token in the Parcel.
                    if (this.mRemote.transact(Stub.TRANSACTION_onScanStart, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onScanStart();
                } finally {
                    data.recycle();
                }
            }

            @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
            public void onScanStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onScanStop, data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onScanStop();
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Once a non-null implementation is stored, any later call throws, even one passing null.
         * Passing null while none is stored changes nothing and returns false.
         */
        public static boolean setDefaultImpl(IMiuiNearbyScanCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }
    }

    /**
     * Accepts every event and ignores it. asBinder returns null because no binder backs this
     * object.
     */
    public static class Default implements IMiuiNearbyScanCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) throws RemoteException {
        }

        @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
        public void onScanStart() throws RemoteException {
        }

        @Override // com.android.bluetooth.ble.app.IMiuiNearbyScanCallback
        public void onScanStop() throws RemoteException {
        }
    }
}
