/*
 * Client side of a binder interface that returns an account-information string. asInterface turns
 * a raw IBinder into an AccountService: a same-process implementation registered under the
 * descriptor is returned as is, otherwise a proxy wraps the binder and marshals each call into a
 * transaction.
 */
package app.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountService extends IInterface {


    public static abstract class AccountServiceStub extends Binder implements AccountService {

        public static final int INITIAL_VALUE = 0;

        public static AccountService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface only finds an object when the binder lives in this process; the
            // instanceof check covers a local object of another type, which then falls through to
            // the proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.accountsdk.account.IXiaomiAccountService");
            if (localInterface != null) {
                if (localInterface instanceof AccountService) {
                    return (AccountService) localInterface;
                }
            }
            AccountServiceProxy proxy = new AccountServiceProxy();
            proxy.remote = iBinder;
            return proxy;
        }

        public static final class AccountServiceProxy implements AccountService {
            public IBinder remote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return remote;
            }

            @Override // app.account.AccountService
            public final String getAccountInfo() throws RemoteException {
                // Both parcels come from the pool and are returned in the finally block on every
                // path, also when transact or the reads throw.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side enforces, and
                    // transaction code 13 selects getAccountInfo there.
                    data.writeInterfaceToken("com.xiaomi.accountsdk.account.IXiaomiAccountService");
                    if (!this.remote.transact(13, data, reply, INITIAL_VALUE)) {
                        int initialValue = AccountServiceStub.INITIAL_VALUE;
                    }
                    // readException rethrows any exception the remote side wrote ahead of the
                    // result, so the string is read only after a normal reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    public String getAccountInfo() throws RemoteException;
}
