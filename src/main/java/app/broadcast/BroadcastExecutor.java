/*
 * Runs submitted Runnables one at a time, in the order they were posted, on a single background
 * HandlerThread named pub_broadcast that is created on first use. The handler is shared by all
 * callers in the process.
 */
package app.broadcast;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public final class BroadcastExecutor {
    public static volatile Handler handler;

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null handler also
     * see it fully built, and the lock stops two threads from each starting a thread.
     */
    public static void ensureInitialized() {
        if (handler == null) {
            synchronized (BroadcastExecutor.class) {
                if (handler == null) {
                    Log.d("BroadcastExecutor", "initIfNeeded : " + Thread.currentThread().getId());
                    HandlerThread broadcast = new HandlerThread("pub_broadcast");
                    broadcast.start();
                    handler = new Handler(broadcast.getLooper());
                }
            }
        }
    }

    /**
     * Callable from any thread; returns after queuing, without waiting for the command to run.
     */
    public static void execute(Runnable command) {
        Log.d("BroadcastExecutor", "BroadcastExecutor : " + Thread.currentThread().getId());
        ensureInitialized();
        handler.post(command);
    }
}
