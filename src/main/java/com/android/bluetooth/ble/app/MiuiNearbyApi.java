/*
 * Defines a binder interface with three calls (enable a service, start a scan, query whether a
 * scan is running) and a client-side proxy that turns each call into a Parcel sent over a remote
 * IBinder. asInterface chooses between an in-process implementation and a new proxy. Each proxy
 * method writes the interface token first, then its arguments, and makes a synchronous transact
 * with a fixed transaction code. It then rethrows any remote exception through readException and
 * reads an int result. Both parcels are recycled in a finally block, so they go back to the pool
 * even when the call throws.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface MiuiNearbyApi extends IInterface {
    static abstract class MiuiNearbyApiStub extends android.os.Binder implements com.android.bluetooth.ble.app.MiuiNearbyApi {
        public static final int defaultFlags = 0;

        /**
         * Returns null for a null binder. If the binder is in this process and its local interface
         * implements this interface, that object is returned directly with no marshalling.
         * Otherwise a proxy wrapping the binder is created, and every call then goes through
         * transact.
         */
        public static com.android.bluetooth.ble.app.MiuiNearbyApi asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            // This descriptor is the same string that each proxy method writes as its interface
            // token.
            android.os.IInterface localInterface = binder.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiNearbyApiService");
            if (localInterface == null || !(localInterface instanceof com.android.bluetooth.ble.app.MiuiNearbyApi)) {
                com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub.MiuiNearbyApiProxy proxy = new com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub.MiuiNearbyApiProxy();
                proxy.remote = binder;
                return proxy;
            }
            return (com.android.bluetooth.ble.app.MiuiNearbyApi) localInterface;
        }

        public static final class MiuiNearbyApiProxy implements com.android.bluetooth.ble.app.MiuiNearbyApi {
            /**
             * asInterface sets this right after construction, and every method dereferences it, so
             * a proxy built any other way must have it assigned before the first call.
             */
            public android.os.IBinder remote;

            public android.os.IBinder asBinder() {
                return this.remote;
            }
            
            public boolean enableService(String str) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiService");
                    data.writeString(str);
                    // Parcels carry no field names, so the receiver has to read the values in
                    // exactly this order: token, string, int.
                    data.writeInt(1);
                    // Flags of 0 make this a blocking two-way call, so reply is filled before the
                    // next line runs.
                    if (!this.remote.transact(7, data, reply, 0)) {
                        int i = com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub.defaultFlags;
                    }
                    // If the service recorded an exception in the reply, readException throws it
                    // here, before the result int is read.
                    reply.readException();
                    // Any nonzero reply counts as true: a reply of 2 gives true and 0 gives false.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int startScan(com.android.bluetooth.ble.app.IMiuiNearbyScanCallback connectedAdvTask) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiService");
                    // A null callback is sent as a null binder instead of causing an exception.
                    data.writeStrongBinder(connectedAdvTask != null ? connectedAdvTask.asBinder() : null);
                    // Two fixed strings follow the callback, first a package name and then an
                    // action, so callers cannot choose these values.
                    data.writeString("com.xiaomi.mi_connect_service");
                    data.writeString("android.bluetooth.action.BACKGROUND_SCANNING");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int i = com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub.defaultFlags;
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isScanning() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    boolean result = false;
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiService");
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int i = com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub.defaultFlags;
                    }
                    reply.readException();
                    // The default stays false unless the reply int is nonzero.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean enableService(String str) throws RemoteException;

    int startScan(com.android.bluetooth.ble.app.IMiuiNearbyScanCallback connectedAdvTask) throws RemoteException;

    boolean isScanning() throws RemoteException;
}
