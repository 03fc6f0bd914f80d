package account2;

import androidx.annotation.NonNull;

/**
 * Keeps the device-management service token with the signed-in account: fetched when an account
 * is there, dropped when it goes; a new login also pulls the device list.
 */
public final class AccountListener implements account.AccountListener {
    public com.xiaomi.dm.Account account;

    @Override
    public void onAccountReady(@NonNull android.accounts.Account xiaomiAccount) {
        account.getServiceToken();
    }

    @Override
    public void onAccountReset() {
        account.updateTokenInfo(null);
    }

    @Override
    public void onAccountChange(@NonNull android.accounts.Account oldAccount, @NonNull android.accounts.Account newAccount) {
        account.refreshServiceToken();
    }

    @Override
    public void onLogin(@NonNull android.accounts.Account xiaomiAccount) {
        account.getServiceToken();
        account.handlePull(true);
    }

    @Override
    public void onLogout(@NonNull android.accounts.Account xiaomiAccount) {
        account.updateTokenInfo(null);
    }
}
