/*
 * Callback contract for an account switch, a login and a logout.
 */
package account.cert;

import android.accounts.Account;

public interface AccountChangeListener {
    void onAccountChange(Account oldAccount, Account newAccount);

    void onLogin(Account account);

    void onLogout(Account account);
}
