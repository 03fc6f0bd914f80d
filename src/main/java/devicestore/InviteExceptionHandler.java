/*
 * Uncaught-exception handler for an invite thread: it logs the throwable's message and does
 * nothing else with the failure.
 */
package devicestore;

import androidx.annotation.NonNull;

import app.ble3.Logger2;

public final class InviteExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        Logger2.error("c", "inviteHandler setUncaughtExceptionHandler error:" + e.getMessage());
    }
}
