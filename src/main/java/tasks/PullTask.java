package tasks;

import com.xiaomi.dm.Account;

/** Runs the blocking device-list pull off the handler thread. */
public final class PullTask implements Runnable {
    public final Account account;
    public final boolean retry;

    public PullTask(Account account, boolean retry) {
        this.account = account;
        this.retry = retry;
    }

    @Override
    public void run() {
        account.pull(retry);
    }
}
