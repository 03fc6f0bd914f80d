/*
 * Binder stub that answers as the platform IMessenger interface. It replies to the
 * interface-descriptor query. On the first call transaction it reads an optional Message and logs
 * arg1 whenever it is not 1. Every other transaction code goes to Binder.onTransact.
 */
package app.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import app.ble3.Logger2;

public abstract class MessengerStub extends Binder implements IInterface {

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Writes the descriptor into the reply so a client can confirm which interface this
            // binder implements.
            case TransactEntry.INTERFACE_TRANSACTION:
                reply.writeString("com.android.internal.app.IMessenger");
                return true;
            case TransactEntry.TRANSACTION_onServiceConnected:
                // Parcel.enforceInterface throws SecurityException if the caller did not write the
                // same descriptor first.
                data.enforceInterface("com.android.internal.app.IMessenger");
                Message message;
                // A leading int of 0 marks a null Message; any other value means a Message follows
                // in the parcel.
                if (0 != data.readInt()) {
                    message = Message.CREATOR.createFromParcel(data);
                } else {
                    message = null;
                }
                // Reading arg1 from a null message throws NullPointerException, which the catch
                // below prints along with any other exception.
                try {
                    switch (message.arg1) {
                        // any result other than 1 is reported as a failure
                        default:
                            Logger2.d("MiConnectService", "as: sas failed: " + message.arg1);
                            break;
                        case 1:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true without writing to the reply, so the caller gets no result data.
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    static class TransactEntry {
        /**
         * Packs the four characters _NTF into one int, the same code as
         * IBinder.INTERFACE_TRANSACTION.
         */
        final static int INTERFACE_TRANSACTION = (('_' << 24) | ('N' << 16) | ('T' << 8) | 'F');
        final static int FIRST_CALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
        final static int TRANSACTION_onServiceConnected = (FIRST_CALL_TRANSACTION);
    }
}
