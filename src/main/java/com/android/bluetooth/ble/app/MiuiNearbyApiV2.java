/*
 * Second-version scan interface whose proxy sends start, stop and status calls over a remote
 * binder, with each scan named by a caller-chosen scanId string. Each method writes the interface
 * token and its arguments in a fixed order and makes a synchronous transact. It then rethrows any
 * remote exception and reads an int result, recycling both parcels in finally.
 */
package com.android.bluetooth.ble.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.mms.nearby.discovery.DiscoveryClient.ScanCallback2;

public interface MiuiNearbyApiV2 extends IInterface {
    static abstract class MiuiNearbyApiV2Stub extends Binder implements MiuiNearbyApiV2 {
        public static final int defaultFlags = 0;

        public static final class MiuiNearbyApiV2Proxy implements com.android.bluetooth.ble.app.MiuiNearbyApiV2 {
            /**
             * Every method dereferences this without a null check, so whoever creates the proxy
             * must assign it before any call.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean stopScan(String scanId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
                    data.writeString(scanId);
                    // Transaction code 4 with flags 0 blocks until the reply arrives. The result
                    // comes only from the reply parcel.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    boolean result = true;
                    // A reply of 0 gives false, and any other value gives true.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isScanning(String scanId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
                    // An empty string goes ahead of scanId. startScan fills the same leading slot
                    // with an empty string right after its callback binder.
                    data.writeString("");
                    data.writeString(scanId);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * After the token, twelve values are written in this order: callback binder, empty
             * string, scanId, scanType, data1, dataMask1, two fixed strings, filter, a fixed UUID
             * string, data2, dataMask2. Inserting or reordering any write shifts every later value
             * as the receiver reads it.
             */
            public int startScan(ScanCallback2 scanCallback, String scanId, int scanType, byte[] data1, byte[] dataMask1, String filter, byte[] data2, byte[] dataMask2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
                    IBinder binder = null;
                    if (scanCallback != null) {
                        // ScanCallback2 is assignable to IBinder, so the callback object itself
                        // goes into the parcel as a strong binder. A null callback is sent as a
                        // null binder.
                        binder = scanCallback;
                    }
                    data.writeStrongBinder(binder);
                    data.writeString("");
                    data.writeString(scanId);
                    data.writeInt(scanType);
                    // writeByteArray accepts null and writes it differently from a zero-length
                    // array, so the two cases stay distinct on the wire.
                    data.writeByteArray(data1);
                    data.writeByteArray(dataMask1);
                    data.writeString("com.xiaomi.mi_connect_service");
                    data.writeString("vservicedata");
                    data.writeString(filter);
                    data.writeString("00000000-0000-0000-0000-000000000000");
                    data.writeByteArray(data2);
                    data.writeByteArray(dataMask2);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The service's int reply is returned unchanged.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean isScanning(String scanId) throws RemoteException;

    int startScan(ScanCallback2 scanCallback, String scanId, int scanType, byte[] data1, byte[] dataMask1, String filter, byte[] data2, byte[] dataMask2) throws RemoteException;

    boolean stopScan(String scanId) throws RemoteException;
}
