/*
 * Builds threads named from a pool-specific prefix plus a running number, for use as an executor's
 * ThreadFactory.
 */
package com.xiaomi.continuity.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import strings.Concat;

public class NamedThreadFactory implements ThreadFactory {
    private final String namePrefix;
    /**
     * Starts at 1 and is incremented atomically, so concurrent newThread calls get distinct
     * numbers: 1, then 2, and so on.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    public NamedThreadFactory(String poolName) {
        this.namePrefix = Concat.of("pool-", poolName, "-thread-");
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.namePrefix + this.threadCount.getAndIncrement());
        // 5 is Thread.NORM_PRIORITY.
        thread.setPriority(5);
        return thread;
    }
}
