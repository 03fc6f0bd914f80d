/*
 * Binder client for the interconnection service, whose single call returns the Messenger that
 * InterconnectionManager sends its requests to. asInterface returns an in-process implementation
 * when the binder has one for the descriptor, and otherwise wraps the binder in a proxy that
 * writes the descriptor token, issues transaction code 1 and unmarshals the reply.
 */
package app.interconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

public interface InterconnectionService extends IInterface {

    public Messenger getMessenger() throws RemoteException;

    public static abstract class InterconnectionServiceStub extends Binder implements InterconnectionService {

        public static final int INITIAL_VALUE = 0;

        public static InterconnectionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Only a binder living in this process yields a local object; anything else, or a
            // local object of another type, gets the proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.interconnection.IInterconnectionManager");
            if (localInterface != null) {
                if (localInterface instanceof InterconnectionService) {
                    return (InterconnectionService) localInterface;
                }
            }
            InterconnectionServiceProxy proxy = new InterconnectionServiceProxy();
            proxy.remote = iBinder;
            return proxy;
        }

        public static final class InterconnectionServiceProxy implements InterconnectionService {
            public IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return remote;
            }

            @Override // app.interconnect.InterconnectionService
            public final Messenger getMessenger() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Stays null when the reply's presence flag is zero, so callers must handle a null
                // Messenger.
                Messenger messenger = null;
                try {
                    data.writeInterfaceToken("com.xiaomi.interconnection.IInterconnectionManager");
                    if (!this.remote.transact(1, data, reply, INITIAL_VALUE)) {
                        int initialValue = InterconnectionServiceStub.INITIAL_VALUE;
                    }
                    // Must precede the flag read: the remote side writes its exception status
                    // first, and a remote failure surfaces here as an exception.
                    reply.readException();
                    // A nonzero flag means a parcelled Messenger follows, the usual layout for a
                    // nullable Parcelable.
                    if (reply.readInt() != 0) {
                        messenger = Messenger.CREATOR.createFromParcel(reply);
                    }
                    return messenger;
                } finally {
                    // Recycled on every path, also when transact or the reads throw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
