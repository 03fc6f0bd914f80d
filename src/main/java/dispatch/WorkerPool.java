package dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The worker threads of the lock handlers, so that a provider call does not wait for an allocation. */
public final class WorkerPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static ExecutorService get() {
        return POOL;
    }
}
