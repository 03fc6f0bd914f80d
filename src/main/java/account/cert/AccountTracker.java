/*
 * Tracks the signed-in account of type "com.xiaomi" and hands out service tokens for it. The
 * constructor reads the current account, installs a logging listener and registers with
 * AccountManager, so onAccountsUpdated runs on a dedicated "AccountThread" handler thread. Each
 * update keeps the first matching account in the volatile field and reports a login, change or
 * logout to the callback. getServiceToken is synchronized, refreshes an invalid token once, and
 * stores the token's intentValid in restricted, which blocks later calls until an update clears
 * it.
 */
package account.cert;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.account2.AccountTokenUtil;
import app.ble3.Logger2;

import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

public final class AccountTracker implements OnAccountsUpdateListener, AccountListener {
    public final Context context;

    public volatile Account account;

    public boolean restricted = false;

    public AccountChangeListener callback;

    public AccountTracker(Context context) {
        this.context = context;
        // With a null context no thread starts and nothing is registered, so account stays null
        // and hasAccount returns false.
        if (context == null) {
            return;
        }
        HandlerThread handlerThread = new HandlerThread("AccountThread");
        handlerThread.start();
        Handler contactsThreadHandler = new Handler(handlerThread.getLooper());
        final AccountManager manager = AccountManager.get(context);
        this.account = AccountTokenUtil.getLoggedInAccount(context);
        // callback has no initializer, so the logging listener is always installed here; the
        // public field can be replaced afterwards.
        if (this.callback == null) {
            this.callback = new LoggingAccountListener();
        }
        // Passing true makes AccountManager call onAccountsUpdated at once with the current
        // accounts, on the handler thread.
        manager.addOnAccountsUpdatedListener(this, contactsThreadHandler, true);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Snapshot of the previous account; it decides which callback fires below.
        Account temp = this.account;
        for (Account account : accounts) {
            // Only the first account whose type matches ignoring case is used; the return below
            // ends the scan.
            if (account.type.equalsIgnoreCase("com.xiaomi")) {
                this.restricted = false;
                if (this.account != null) {
                    if (!this.account.name.equals(account.name)) {
                        this.account = null;
                        this.account = account;
                    }
                } else {
                    this.account = account;
                }
                // A null previous account gives onLogin. Otherwise onAccountChange fires even when
                // the name is unchanged, for example on the immediate first update if the
                // constructor already found the account.
                if (temp == null) {
                    if (this.callback != null) {
                        this.callback.onLogin(this.account);
                    }
                } else if (this.callback != null) {
                    this.callback.onAccountChange(temp, account);
                }
                return;
            }
        }
        // No matching account remains; onLogout fires only if one was tracked before.
        this.account = null;
        if (temp != null) {
            if (this.callback != null) {
                this.callback.onLogout(temp);
            }
        }
    }

    @Override
    public synchronized MiServiceTokenInfo getServiceToken() {
        MiServiceTokenInfo serviceToken;
        if (!hasAccount() || this.restricted) {
            Logger2.warn("Account", "getServiceToken failed restricted " + this.restricted);
            return null;
        }
        serviceToken = AccountTokenUtil.getServiceToken(this.context);
        if (!AccountTokenUtil.isServiceTokenValid(serviceToken)) {
            Logger2.info("Account", "serviceToken invalid, try to refresh");
            serviceToken = AccountTokenUtil.refreshServiceToken(this.context);
            // The refreshed token is returned even if still invalid; the failure is only logged.
            if (!AccountTokenUtil.isServiceTokenValid(serviceToken)) {
                Logger2.error("Account", "can not get valid serviceToken after refresh");
            }
        }
        if (serviceToken != null) {
            // Once intentValid is true, later calls return null at the check above until
            // onAccountsUpdated sees a matching account and resets the flag.
            this.restricted = serviceToken.intentValid;
        }
        return serviceToken;
    }

    @Override
    public boolean hasAccount() {
        return this.account != null;
    }

    /** The account's name, which is its user id; null with no account. */
    public String getUid() {
        // The volatile field is read once, so the null check and the name come from the same
        // account.
        Account current = this.account;
        return current == null ? null : current.name;
    }
}
