/*
 * Turns account-system events (change, login, logout) into identity-manager updates. Each handler
 * first passes the old and new account names to the manager's optional callback. It then reloads
 * the stored identity when needed and posts a numbered message to the manager's handler. Last, it
 * reports an identity-change result built by the manager. The callback field is re-read and
 * null-checked before each use, so having no listener is allowed at every step.
 */
package identity;

import android.accounts.Account;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.proto.onMiIdentityChangeProto;

import app.ble3.Logger2;

public final class AccountChangeListener implements account.cert.AccountChangeListener {
    public final MiIdentityManager identityManager;

    public AccountChangeListener(MiIdentityManager identityManager) {
        this.identityManager = identityManager;
    }

    @Override
    public void onAccountChange(Account oldAccount, Account newAccount) {
        // Both accounts and their names must be non-null, since the names are read and compared
        // here without checks.
        Logger2.debugPrivate("e", "onAccountChange, old %s, new %s", oldAccount.name, newAccount.name);
        Logger2.info("e", "onAccountChange");
        // An event between two accounts with the same name counts as no change, so nothing is
        // reported, reloaded or posted.
        if (oldAccount.name.equals(newAccount.name)) {
            return;
        }
        IdentityChangeListener identityChangeListener = this.identityManager.callback;
        if (identityChangeListener != null) {
            identityChangeListener.onAccountChange(oldAccount.name, newAccount.name);
        }
        String oldAccountName = oldAccount.name;
        // The identity is reloaded only if it was stored for the outgoing account.
        // TextUtils.equals also counts two null names as equal.
        if (TextUtils.equals(this.identityManager.identityStore.getIdentityInfo().getMiAccount(), oldAccountName)) {
            this.identityManager.reloadIdentity();
        }
        // Message 3 carries both accounts in an AccountPair. Login posts message 1 with no
        // payload, and logout posts message 2 with the new account left null.
        Message message = this.identityManager.handler.obtainMessage(3);
        MiIdentityManager.AccountPair accountPair = new MiIdentityManager.AccountPair();
        accountPair.newAccount = newAccount;
        accountPair.account = oldAccount;
        message.obj = accountPair;
        this.identityManager.handler.sendMessage(message);
        if (this.identityManager.callback != null) {
            this.identityManager.callback.onIdentityChange(MiIdentityManager.buildOnMiIdentityChangeResult(this.identityManager, onMiIdentityChangeProto.ChangeType.ACCOUNT, onMiIdentityChangeProto.SubChangeType.CHANGE, oldAccount.name, newAccount.name));
        }
    }

    @Override
    public void onLogin(Account account) {
        Logger2.debugPrivate("e", "onLogin:%s", account.name);
        Logger2.info("e", "onLogin");
        IdentityChangeListener identityChangeListener = this.identityManager.callback;
        if (identityChangeListener != null) {
            // The callback gets an empty string for the missing old name, while the
            // identity-change result below passes null for the same slot.
            identityChangeListener.onAccountChange("", account.name);
        }
        // Unlike change and logout, login always reloads the identity, whatever account it was
        // stored for.
        this.identityManager.reloadIdentity();
        this.identityManager.handler.sendMessage(this.identityManager.handler.obtainMessage(1));
        if (this.identityManager.callback != null) {
            this.identityManager.callback.onIdentityChange(MiIdentityManager.buildOnMiIdentityChangeResult(this.identityManager, onMiIdentityChangeProto.ChangeType.ACCOUNT, onMiIdentityChangeProto.SubChangeType.LOGIN, null, account.name));
        }
    }

    @Override
    public void onLogout(Account account) {
        Logger2.debugPrivate("e", "onLogout:%s", account.name);
        Logger2.info("e", "onLogout");
        IdentityChangeListener identityChangeListener = this.identityManager.callback;
        if (identityChangeListener != null) {
            identityChangeListener.onAccountChange(account.name, "");
        }
        // The reload happens only when the logged-out account is the one the stored identity
        // belongs to.
        if (TextUtils.equals(this.identityManager.identityStore.getIdentityInfo().getMiAccount(), account.name)) {
            this.identityManager.reloadIdentity();
        }
        Message message = this.identityManager.handler.obtainMessage(2);
        MiIdentityManager.AccountPair accountPair = new MiIdentityManager.AccountPair();
        accountPair.newAccount = null;
        accountPair.account = account;
        message.obj = accountPair;
        this.identityManager.handler.sendMessage(message);
        if (this.identityManager.callback != null) {
            this.identityManager.callback.onIdentityChange(MiIdentityManager.buildOnMiIdentityChangeResult(this.identityManager, onMiIdentityChangeProto.ChangeType.ACCOUNT, onMiIdentityChangeProto.SubChangeType.LOGOUT, account.name, null));
        }
    }
}
