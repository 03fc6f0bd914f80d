/*
 * Fans out account events from a XiaomiAccountMonitor to every registered AccountListener. The
 * notifier makes itself the monitor's listener, so each event the monitor queues on TaskExecutor
 * lands in one of the forwarding methods, which loop over the set while holding its lock.
 */
package account;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;

/**
 * 监测小米账号变化，转发给已注册的监听器
 */
public final class AccountNotifier implements AccountListener {
    @NonNull
    public final XiaomiAccountMonitor monitor;
    /**
     * Guarded by its own lock, which each forwarding method holds through the whole loop, so a
     * listener that adds or removes a listener from inside a callback would change the set
     * mid-iteration.
     */
    public final HashSet<AccountListener> listeners;
    public static volatile AccountNotifier instance;

    public AccountNotifier(@NonNull Context context) {
        this.listeners = new HashSet<>();
        this.monitor = new XiaomiAccountMonitor(context.getApplicationContext());
        // Until this assignment the monitor's updates only refresh currentAccount and notify no
        // one.
        monitor.listener = this;
    }

    @Override
    public final void onAccountReady(@NonNull Account account) {
        synchronized (listeners) {
            for (AccountListener l : listeners) {
                l.onAccountReady(account);
            }
        }
    }

    @Override
    public final void onAccountReset() {
        synchronized (listeners) {
            for (AccountListener l : listeners) {
                l.onAccountReset();
            }
        }
    }

    public final boolean isLoggedIn() {
        final XiaomiAccountMonitor m = monitor;
        // Locks the monitor itself, the same lock XiaomiAccountMonitor uses around currentAccount.
        synchronized (m) {
            return m.currentAccount != null;
        }
    }

    @Override
    public final void onAccountChange(@NonNull Account oldAccount, @NonNull Account newAccount) {
        synchronized (listeners) {
            for (AccountListener l : listeners) {
                l.onAccountChange(oldAccount, newAccount);
            }
        }
    }

    @Override
    public final void onLogin(@NonNull Account account) {
        synchronized (listeners) {
            for (AccountListener l : listeners) {
                l.onLogin(account);
            }
        }
    }

    @Override
    public final void onLogout(@NonNull Account account) {
        synchronized (listeners) {
            for (AccountListener l : listeners) {
                l.onLogout(account);
            }
        }
    }
}
