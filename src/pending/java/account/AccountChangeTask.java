package account;

import android.accounts.Account;

import retrofit2.h_2$a_2$a;

/**
 * Kind 0 passes an account change to a listener. Any other kind hands the outer call and a
 * Throwable to the object in oldAccount.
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
                retrofit2.h_2.a_2 outerCall = ((h_2$a_2$a) listener).this$0;
                ((retrofit2.d_2) oldAccount).a(outerCall, (Throwable) newAccount);
        }
    }
}
