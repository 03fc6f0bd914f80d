/*
 * Logs any throwable that escapes a thread at fatal level, together with that thread's name and
 * id.
 */
package app.ble3;

import androidx.annotation.NonNull;

public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(@NonNull Thread paramThread, @NonNull Throwable paramThrowable) {
        Logger2.fatal("MyThreadHandler", "uncaught exception in " + paramThread.getName() + "(" + paramThread.getId() + ")", paramThrowable);
    }
}
