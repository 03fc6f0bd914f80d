package account;

import android.accounts.Account;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Kind 0 passes an account change to a listener. Any other kind hands the call in listener and a
 * Throwable to the retrofit Callback in oldAccount.
 */
public final class AccountChangeTask implements Runnable {
    public final int kind;
    public final Object listener;
    public final Object oldAccount;
    public final Object newAccount;

    public AccountChangeTask(Object listener, Object oA, Object nA, int kind) {
        this.kind = kind;
        this.oldAccount = oA;
        this.newAccount = nA;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((AccountListener) listener).onAccountChange((Account) oldAccount, (Account) newAccount);
                return;
            default:
                ((Callback) oldAccount).onFailure((Call) listener, (Throwable) newAccount);
        }
    }
}
