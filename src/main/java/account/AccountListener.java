/*
 * Callbacks for account events; XiaomiAccountMonitor chooses which one to fire on each update, and
 * AccountNotifier forwards each one to many listeners.
 */
package account;

import android.accounts.Account;

import androidx.annotation.NonNull;

public interface AccountListener {
    void onAccountReady(@NonNull Account account);

    void onAccountReset();

    void onAccountChange(@NonNull Account oldAccount, @NonNull Account newAccount);

    void onLogin(@NonNull Account account);

    void onLogout(@NonNull Account account);
}
