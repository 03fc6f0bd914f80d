/*
 * Client-side binder proxy that sends byte-array notifications to the remote callback.
 */
package app.uwb.closerange;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CloseRangeCallbackProxy implements CloseRangeCallback {

    public IBinder binder;

    @Override
    public final void notifyCallback(byte[] data) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.xiaomi.idm.uwb.IMiCloseRangeCallback");
            parcel.writeByteArray(data);
            // Code 1 is IBinder.FIRST_CALL_TRANSACTION and flag 1 is FLAG_ONEWAY, so the call does
            // not wait and needs no reply parcel.
            binder.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
