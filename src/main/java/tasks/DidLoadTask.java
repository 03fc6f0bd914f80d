package tasks;

import com.xiaomi.dm.Account;

/** Loads and caches the did in the background (kind 0). */
public final class DidLoadTask implements Runnable {
    public final Account account;
    public final int kind;

    public DidLoadTask(Account account, int kind) {
        this.account = account;
        this.kind = kind;
    }

    @Override
    public void run() {
        account.takeDid();
    }
}
