/*
 * Declares the callbacks AccountWatcher fires when the watched account type appears, disappears or
 * switches to another name.
 */
package account.monitor;

import android.accounts.Account;

public interface AccountListener {

    /**
     * 登陆成功
     */
    void onLogin(Account account);

    /**
     * 退出登陆成功
     */
    void onLogout(Account account);

    /**
     * 切换账号成功
     */
    void onAccountChange(Account logoutAccount, Account loginAccount);
}
