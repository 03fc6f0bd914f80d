/*
 * Tracks the first com.xiaomi account and turns AccountManager updates into AccountListener events
 * queued on TaskExecutor. The constructor seeds currentAccount and registers for updates; each
 * update compares the new account with the previous one to pick the event. fetchServiceToken reads
 * the account under the same lock and builds Credentials from its auth token and user data.
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.dm.log.Logger;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 监测小米账号变化，应用进程内监测
 */
public final class XiaomiAccountMonitor implements OnAccountsUpdateListener {
    @NonNull
    public final AccountManager accountManager;
    public volatile Account currentAccount;
    public volatile AccountListener listener;

    public XiaomiAccountMonitor(@NonNull Context context) {
        this.accountManager = AccountManager.get(Objects.requireNonNull(context).getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        currentAccount = accounts.length > 0 ? accounts[0] : null;
        // A null handler delivers updates on the main thread, and true asks for an immediate call
        // with the current accounts.
        accountManager.addOnAccountsUpdatedListener(this, null, true);
    }

    @Nullable
    public final Credentials fetchServiceToken() {
        final Account account;
        synchronized (this) {
            account = currentAccount;
        }
        if (account == null) {
            Logger.w("com.xiaomi.dm", "device is not Login, get serviceToken failed");
            return null;
        }
        try {
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, "miconnect", null, null, null, null);
            // Blocks up to 5 seconds; a timeout surfaces as OperationCanceledException, which the
            // catch below turns into null.
            Bundle result = future.getResult(5000L, TimeUnit.MILLISECONDS);

            if (result == null) {
                Logger.e("com.xiaomi.dm", "get authToken failed");
                return null;
            }

            String authTokenStr = result.getString(AccountManager.KEY_AUTHTOKEN);
            AuthToken authToken = AuthToken.parse(authTokenStr);
            if (authToken == null) {
                Logger.e("com.xiaomi.dm", "can not parse authToken");
                return null;
            }
            String encryptedUserId = accountManager.getUserData(account, "encrypted_user_id");
            if (TextUtils.isEmpty(encryptedUserId)) {
                Logger.w("com.xiaomi.dm", "encryptedUserId is null");
                return null;
            }
            return new Credentials(encryptedUserId, authToken.token, authToken.secret);
        } catch (OperationCanceledException | IOException | AuthenticatorException | SecurityException e) {
            Logger.e("com.xiaomi.dm", e.getMessage(), e);
        }
        return null;
    }

    @Override
    public final void onAccountsUpdated(@NonNull Account[] accounts) {
        Logger.i("com.xiaomi.dm", "onAccountsUpdated");
        final Account oldAccount;
        synchronized (this) {
            oldAccount = currentAccount;
        }
        // Read once so the whole update uses one listener; with none set, currentAccount is still
        // updated but no event is queued.
        final AccountListener l = listener;
        // The first account whose type matches com.xiaomi ignoring case wins; later matches are
        // ignored.
        for (Account account : accounts) {
            if (account.type.equalsIgnoreCase("com.xiaomi")) {
                synchronized (this) {
                    currentAccount = account;
                }
                if (l == null) {
                    return;
                }
                // Example: no previous account and X arrives gives onLogin(X); X again gives
                // onAccountReady(X) through AccountEventTask kind 0; X replaced by Y gives
                // onAccountChange(X, Y) through AccountChangeTask kind 0.
                if (oldAccount == null) {
                    TaskExecutor.execute(() -> l.onLogin(account));
                } else if (oldAccount.equals(account)) {
                    TaskExecutor.execute(new AccountEventTask(l, account, 0));
                } else if (!oldAccount.equals(account)) {
                    TaskExecutor.execute(new AccountChangeTask(l, oldAccount, account, 0));
                }
                return;
            }
        }
        synchronized (this) {
            currentAccount = null;
        }
        // A previous account means a logout event with that account; otherwise onAccountReset is
        // queued through DispatchTask kind 0.
        if (oldAccount != null && l != null) {
            TaskExecutor.execute(new LogoutTask(l, oldAccount, 0));
        } else if (oldAccount == null && l != null) {
            TaskExecutor.execute(new DispatchTask(l, 0));
        }
    }
}
