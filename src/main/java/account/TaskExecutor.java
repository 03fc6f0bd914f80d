/*
 * Shared pool that runs the account event tasks off the caller's thread.
 */
package account;

import androidx.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    /**
     * Two threads and a fair queue of 128; when the queue is full the oldest waiting task is
     * discarded without notice to admit the new one.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2, 2,
            60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(128, true),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    public static void execute(@NonNull Runnable runnable) {
        executor.execute(runnable);
    }
}
