/*
 * Default AccountListener that keeps no state and writes each login, logout and switch to the
 * event log along with the account names. It reads account.name, so a null account would throw
 * NullPointerException.
 */
package account.monitor;

import android.accounts.Account;

import app.ble3.Logger2;

public final class LogAccountListener implements AccountListener {
    private static final String TAG = "Account";

    @Override
    public void onLogin(Account account) {
        Logger2.event(TAG, "onLogin: 登陆账号:" + account.name);
    }

    @Override
    public void onLogout(Account account) {
        Logger2.event(TAG, "onLogin: 登出账号:" + account.name);

    }

    @Override
    public void onAccountChange(Account logoutAccount, Account loginAccount) {
        Logger2.event(TAG, "onAccountChange: 登出的账号:" + logoutAccount.name + ",登入的账号:" + loginAccount.name);
    }
}
