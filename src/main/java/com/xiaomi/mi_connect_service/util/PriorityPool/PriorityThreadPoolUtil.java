/*
 * Runs HandlerRunnable tasks on one of two executors owned by a lazily created singleton.
 * Priorities 99 and 100 go to an executor that gives each task a thread at once. All other tasks
 * wait in a queue ordered by PriorityRunnable.compareTo, where each new arrival ages the tasks
 * already waiting.
 */
package com.xiaomi.mi_connect_service.util.PriorityPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Priority threadPool with priority queue execution
 *
 */
public final class PriorityThreadPoolUtil {
    /**
     * Priorities of tasks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThreadPriority {
    }

    public static volatile PriorityThreadPoolUtil INSTANCE;

    public final ThreadPoolExecutor cachedExecutor;
    public final ThreadPoolExecutor priorityExecutor;

    public PriorityThreadPoolUtil() {
        int cpu = Runtime.getRuntime().availableProcessors();
        // A SynchronousQueue holds no tasks, so with no core threads and no real maximum, each
        // task gets an idle thread or a new one, and idle threads end at once.
        cachedExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        // The priority queue is unbounded, so offer always succeeds and ThreadPoolExecutor adds no
        // threads past the cpu core threads. Extra tasks wait in priority order.
        priorityExecutor = new ThreadPoolExecutor(cpu, cpu + 1, 30L, TimeUnit.SECONDS, new PriorityTaskQueue());
    }

    public static PriorityThreadPoolUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (PriorityThreadPoolUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PriorityThreadPoolUtil();
                }
            }
        }
        return INSTANCE;
    }


    public final class PriorityTaskQueue extends PriorityBlockingQueue {
        @Override
        public final boolean offer(Object runnable) {
            // Each task already waiting gains one waitTimes before the new task is added, which
            // raises its score in later comparisons.
            for (Object r : this) {
                if (r instanceof PriorityRunnable) {
                    ((PriorityRunnable) r).waitTimes++;
                }
            }
            return super.offer(runnable);
        }
    }

    public final synchronized void execute(HandlerRunnable handlerRunnable) {
        // priorities 99 and 100 bypass the priority queue
        if (handlerRunnable.priority == 100
                || handlerRunnable.priority == 99) {
            cachedExecutor.execute(handlerRunnable);
            return;
        }
        priorityExecutor.execute(handlerRunnable);
    }
}
