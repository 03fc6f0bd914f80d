/*
 * Provides one shared executor with core size 1, a maximum of cpuCount threads and a 5-second idle
 * timeout for extra threads. Because it sits in a nested holder class, it is built only when
 * ExecutorHolder is first used.
 */
package threading;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {
    /**
     * Read once when the class loads.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    public static final class ExecutorHolder {
        public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, cpuCount, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

        static {
            // Two more pools are built here but never kept
            new ThreadPoolExecutor(1, cpuCount, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
            new ThreadPoolExecutor(1, cpuCount, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }
    }

}
