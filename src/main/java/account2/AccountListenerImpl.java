/*
 * Connects account callbacks to the com.xiaomi.dm Account held in the public account field, which
 * must be assigned before any callback fires. Login and account change both go through
 * handleLogin, which refreshes tokens, starts the pull timer and, for FCM accounts, starts the FCM
 * token timer. Logout deletes the account and stops those timers, while reset stops only the pull
 * timer. Each callback masks account strings with ConnectedAdvTask.mask before logging them, and
 * catches and logs any exception rather than rethrowing it, so an unset field shows up only as a
 * logged NullPointerException.
 */
package account2;

import androidx.annotation.NonNull;

import account.AccountListener;

import com.xiaomi.dm.Account;
import com.xiaomi.dm.log.Logger;

import utils.ConnectedAdvTask;

public final class AccountListenerImpl implements AccountListener {
    public Account account;

    @Override // account.AccountListener
    public final void onAccountReady(@NonNull android.accounts.Account account) {
        Logger.i("com.xiaomi.dm", "onOnline, account:" + ConnectedAdvTask.mask(18, 16, account.toString()));
        // Unlike handleLogin, this only refreshes the tokens and starts no timer.
        Account dmAccount = this.account;
        try {
            dmAccount.updateTokenInfo(null);
            dmAccount.getServiceToken();
        } catch (Exception e) {
            Logger.e("com.xiaomi.dm", "online, ex:", e);
        }
    }

    @Override // account.AccountListener
    public final void onAccountReset() {
        Logger.i("com.xiaomi.dm", "onOffline");
        try {
            account.stopPullTimer();
        } catch (Exception e) {
            Logger.e("com.xiaomi.dm", "offline, ex:", e);
        }
    }

    /**
     * Shared by onLogin and onAccountChange: token info is refreshed before the service token is
     * fetched and the timers start, and an exception at any step skips the steps after it.
     */
    public final void handleLogin() {
        Account dmAccount = this.account;
        try {
            dmAccount.updateTokenInfo(null);
            dmAccount.getServiceToken();
            dmAccount.startPullTimer();
            if (dmAccount.isFcm()) {
                dmAccount.startGetFcmTokenTimer(false);
            }
        } catch (Exception e) {
            Logger.e("com.xiaomi.dm", "login, ex:", e);
        }
    }

    @Override // account.AccountListener
    public final void onAccountChange(@NonNull android.accounts.Account oldAccount, @NonNull android.accounts.Account newAccount) {
        Logger.i("com.xiaomi.dm", "onAccountChange, oldAccount:" + ConnectedAdvTask.mask(18, 16, oldAccount.toString())
                + " newAccount:" + ConnectedAdvTask.mask(18, 16, newAccount.toString()));
        handleLogin();
    }

    @Override // account.AccountListener
    public final void onLogin(@NonNull android.accounts.Account account) {
        Logger.i("com.xiaomi.dm", "onLogin:" + ConnectedAdvTask.mask(18, 16, account.toString()));
        handleLogin();
    }

    @Override // account.AccountListener
    public final void onLogout(@NonNull android.accounts.Account account) {
        Logger.i("com.xiaomi.dm", "onLogout:" + ConnectedAdvTask.mask(18, 16, account.toString()));
        Account dmAccount = this.account;
        try {
            // Deletion runs before the timers are stopped, so if delete throws, both timers keep
            // running.
            dmAccount.delete(true);
            dmAccount.stopPullTimer();
            if (dmAccount.isFcm()) {
                dmAccount.stopGetFcmTokenTimer();
            }
        } catch (Exception e) {
            Logger.e("com.xiaomi.dm", "logout, ex:", e);
        }
    }
}
