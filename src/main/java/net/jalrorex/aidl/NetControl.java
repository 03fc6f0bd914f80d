/*
 * Client side of a binder interface with a single call, configure, which sends two ints and a flag
 * and returns an int. Proxy2 writes the interface token and the arguments into a Parcel, issues
 * transaction code 1 on the remote binder, rethrows any exception the service wrote back, and
 * reads the int result. Its remote field must be set before configure is called.
 */
package net.jalrorex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetControl extends IInterface {

    int configure(int save, int callerUid, boolean useDnsProxy) throws RemoteException;

    public static abstract class Stub extends Binder implements NetControl {

        /**
         * Added to 1 to form configure's transaction code, so the code sent is 1.
         */
        public static final int transactionBase = 0;

        public static final class Proxy2 implements NetControl {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int configure(int save, int callerUid, boolean redirectTraffic) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.micar.netcontrol.INetControl");
                    data.writeInt(save);
                    data.writeInt(callerUid);
                    // The flag travels as int 1 or 0, and the service must read the fields in this
                    // same order: token, save, callerUid, flag.
                    data.writeInt(redirectTraffic ? 1 : 0);

                    IBinder binder = remote;
                    if (!binder.transact(0x1 + transactionBase, data, reply, 0)) {
                        int base = transactionBase;
                    }

                    // readException rethrows an exception written by the service before the result
                    // int is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
