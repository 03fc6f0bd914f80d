/*
 * Tracks which account of one fixed type is signed in and reports changes to an AccountListener.
 * The constructor takes the first matching account as the starting state, installs a logging
 * listener and registers for account updates on its own handler thread. onAccountsUpdated then
 * compares each new account list with currentAccount to choose between login, change and logout.
 */
package account.monitor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.ble3.Logger2;

public final class AccountWatcher implements OnAccountsUpdateListener {
    /**
     * Written in the constructor and then on the handler thread; null means no matching account is
     * known.
     */
    public volatile Account currentAccount;
    /**
     * Callers may replace this public field after construction; until they do, events go to the
     * LogAccountListener the constructor installs.
     */
    public AccountListener listener;

    @SuppressLint("MissingPermission")
    public AccountWatcher(Context context) {
        HandlerThread localHandlerThread;
        Handler localHandler;
        AccountManager localAccountManager;
        Account[] arrayOfAccount;
        // With a null context the watcher stays empty: no thread, no registration, no listener,
        // and currentAccount stays null.
        if (context == null) {
            return;
        }
        // Updates are posted to this thread's looper, so onAccountsUpdated runs here and not on
        // the caller's thread.
        localHandlerThread = new HandlerThread("AccountThread");
        localHandlerThread.start();
        localHandler = new Handler(localHandlerThread.getLooper());
        localAccountManager = AccountManager.get(context);
        AccountManager accountManager = AccountManager.get(context);
        Account targetAccount = null;
        if (accountManager == null) {
            Logger2.error("AccountUtil","can not get AccountManager");
        } else {
            arrayOfAccount = accountManager.getAccountsByType("com.xiaomi");
            // When several accounts of the type exist, the first one returned becomes current.
            if (arrayOfAccount.length > 0) {
                targetAccount = arrayOfAccount[0];
            }
        }
        currentAccount = targetAccount;
        if (listener == null) {
            listener = new LogAccountListener();
        }
        // true requests an immediate callback, so onAccountsUpdated runs once at start. If an
        // account was already found, that first call reports nothing.
        localAccountManager.addOnAccountsUpdatedListener(this, localHandler, true);
    }

    /**
     * 切换账号广播
     */
    @Override
    public void onAccountsUpdated(Account[] paramArrayOfAccount) {
        // Only the first matching account in the list is considered, and onLogin records that one
        // was found so the logout branch below is skipped.
        boolean onLogin = false;
        Account logoutAccount = this.currentAccount;
        for (int i = 0; i < paramArrayOfAccount.length; i++) {
            Account paramArrayOfAccountTemp = paramArrayOfAccount[i];
            if (!paramArrayOfAccountTemp.type.equalsIgnoreCase("com.xiaomi")) {
                continue;
            }
            // currentAccount is replaced, and onAccountChange fires, only when the name differs.
            if (currentAccount == null || !currentAccount.name.equals(paramArrayOfAccountTemp.name)) {
                currentAccount = paramArrayOfAccountTemp;
            }
            // Example: previous null and list holds A gives onLogin(A); previous A and list holds
            // B sets current to B and gives onAccountChange(A, B); previous A and list holds A
            // gives no callback.
            if (logoutAccount == null) {
                if (listener != null) {
                    listener.onLogin(currentAccount);
                }
            } else if (listener != null && !logoutAccount.name.equals(paramArrayOfAccountTemp.name)) {
                listener.onAccountChange(logoutAccount, paramArrayOfAccountTemp);
            }
            onLogin = true;
            break;
        }
        // A held account with no match left in the list means logout; clearing currentAccount
        // makes the next matching account trigger onLogin.
        if (!onLogin && logoutAccount != null) {
            if (listener != null) {
                listener.onLogout(logoutAccount);
            }
            currentAccount = null;
        }
    }
}
