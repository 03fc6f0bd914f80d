/*
 * Default AccountChangeListener that only writes verbose log lines naming the accounts on login,
 * logout and switch.
 */
package account.cert;

import android.accounts.Account;

import app.ble3.Logger2;

public final class LoggingAccountListener implements AccountChangeListener {
    @Override // account.cert.AccountChangeListener
    public void onAccountChange(Account oldAccount, Account newAccount) {
        // Both accounts are dereferenced; AccountTracker only calls this with a previous and a
        // current account.
        Logger2.verbose("Account", "onAccountChange: 登出的账号:" + oldAccount.name + ",登入的账号:" + newAccount.name);
    }

    @Override // account.cert.AccountChangeListener
    public void onLogin(Account account) {
        Logger2.verbose("Account", "onLogin: 登陆账号:" + account.name);
    }

    @Override // account.cert.AccountChangeListener
    public void onLogout(Account account) {
        Logger2.verbose("Account", "onLogout: 登出账号:" + account.name);
    }
}
