package tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.xiaomi.dm.Account;
import com.xiaomi.dm.log.Logger;
import com.xiaomi.dm.retrofit.bean.ReturnResult;

import account.TaskExecutor;

/**
 * The device-management timers on the DM handler thread: 10/11 run and stop the daily pull,
 * 20/21 fetch the push token (retried with the timer backoff) and stop that, 22 sends the token
 * in msg.obj to the server (retried with the send backoff). The blocking work runs on the task
 * executor.
 */
public final class AppDisabledTask extends Handler {
    private static final long PULL_PERIOD_MILLIS = 24 * 60 * 60 * 1000L;
    public final Account account;

    public AppDisabledTask(Account account, Looper looper) {
        super(looper);
        this.account = account;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                account.handlePull(true);
                sendEmptyMessageDelayed(10, PULL_PERIOD_MILLIS);
                break;
            case 11:
                removeMessages(10);
                break;
            case 20:
                TaskExecutor.execute(() -> {
                    try {
                        String token = account.firebaseMessaging.a();
                        account.fcmTokenTimerBackoff.attempts = 0;
                        account.sendFcmTokenToServer(token, false);
                    } catch (Exception e) {
                        Logger.e("com.xiaomi.dm", "get fcm token failed, ex:", e);
                        account.startGetFcmTokenTimer(true);
                    }
                });
                break;
            case 21:
                removeMessages(20);
                break;
            case 22:
                String token = (String) msg.obj;
                TaskExecutor.execute(() -> {
                    try {
                        ReturnResult<?> result = new Gson().fromJson(account.updateFcmToken(token), ReturnResult.class);
                        if (result.getCode() == 0) {
                            account.fcmTokenSendBackoff.attempts = 0;
                            return;
                        }
                    } catch (Exception e) {
                        Logger.e("com.xiaomi.dm", "send fcm token failed, ex:", e);
                    }
                    account.sendFcmTokenToServer(token, true);
                });
                break;
            default:
                break;
        }
    }
}
