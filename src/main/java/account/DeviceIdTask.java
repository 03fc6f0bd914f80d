/*
 * Runs on its own thread once the account service connects: it turns the binder into the service,
 * asks it for the device id, completes the connection's future with the id or the exception, and
 * unbinds in every case.
 */
package account;

import android.os.IBinder;

import app.account.AccountService;
import com.xiaomi.dm.log.Logger;

import utils.ConnectedAdvTask;

public final class DeviceIdTask implements Runnable {

    public final AccountServiceConnection connection;
    public final IBinder binder;

    public DeviceIdTask(AccountServiceConnection connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        AccountServiceConnection conn = connection;
        IBinder b = this.binder;
        try {
            conn.service = AccountService.AccountServiceStub.asInterface(b);
            // When asInterface yields null, the future gets neither a value nor an error.
            if (conn.service != null) {
                final String deviceId = conn.service.getAccountInfo();
                Logger.i("com.xiaomi.dm", "did is:" + ConnectedAdvTask.mask(1, 4, deviceId));
                conn.future.setResult(deviceId);
            }
        } catch (Exception e) {
            Logger.e("com.xiaomi.dm", "get device id failed, ex:", e);
            conn.future.setError(e);
        } finally {
            conn.unbind();
        }
    }
}
