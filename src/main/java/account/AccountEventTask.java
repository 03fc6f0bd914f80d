/*
 * Runs one of two unrelated jobs chosen by kind. Kind 0 reports a ready account by passing the
 * payload, as an Account, to onAccountReady on the AccountListener in target. Any other kind
 * treats target as FirebaseMessaging and payload as a TaskCompletionSource, and completes it with
 * the string a() returns or with the exception it throws.
 */
package account;

import android.accounts.Account;

import app.tasks2.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public final class AccountEventTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public AccountEventTask(Object target, Object host, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = host;
    }

    @Override
    public final void run() {
        final Object target = this.target;
        final Object payload = this.payload;
        switch (kind) {
            case 0:
                ((AccountListener) target).onAccountReady((Account) payload);
                return;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) target;
                TaskCompletionSource<String> completion = (TaskCompletionSource<String>) payload;
                try {
                    final String token = firebaseMessaging.a();
                    completion.setResult(token);
                } catch (Exception e) {
                    completion.setException(e);
                }
        }
    }
}
