/*
 * Receives the account service binding and turns it into a device id. On the first connection it
 * starts a thread running DeviceIdTask, which stores the service, completes future with the id or
 * an error, and then calls unbind. The connected flag makes each start and each unbind happen once
 * per bound period.
 */
package account;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.account.AccountService;
import com.xiaomi.dm.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 小米账号 Service，生成设备识别码
 */
public final class AccountServiceConnection implements ServiceConnection {

    public final Context context;
    public final AtomicBoolean connected;
    public volatile AccountService service;
    public final DeviceIdFuture future;

    public AccountServiceConnection(Context context) {
        this.connected = new AtomicBoolean(false);
        this.context = context;
        // Built around FailingCallable, so its value arrives only through setResult or setError
        // from DeviceIdTask.
        this.future = new DeviceIdFuture(new FailingCallable());
    }

    public final void unbind() {
        // Only a true-to-false swap unbinds, so a repeated call, such as the one in DeviceIdTask's
        // finally, does nothing.
        if (connected.compareAndSet(true, false)) {
            Logger.i("com.xiaomi.dm", "unbind account service");
            try {
                context.unbindService(this);
            } catch (Exception e) {
                Logger.e("com.xiaomi.dm", "unbind failed, ex:", e);
            }
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder b) {
        Logger.i("com.xiaomi.dm", "onServiceConnected name:".concat(String.valueOf(name)));

        if (connected.compareAndSet(false, true)) {
            new Thread(new DeviceIdTask(this, b)).start();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Logger.i("com.xiaomi.dm", "onServiceDisconnected name:".concat(String.valueOf(name)));
        service = null;
    }
}
