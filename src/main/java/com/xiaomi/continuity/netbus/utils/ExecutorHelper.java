/*
 * Runs background work on a shared bounded pool that interrupts tasks past their timeout, plus a
 * single-thread executor that runs its work one at a time in order. Tasks with a positive
 * getTimeout are wrapped as TimeoutRunnable so the pool uses that many seconds; the Ex and
 * Supplier overloads submit the rest as plain lambdas, which get the pool's 10-second default. The
 * Ex variants send exceptions to an ExceptionHandler, and the Supplier variants compute a value on
 * the worker thread and hand it to a holder.
 */
package com.xiaomi.continuity.netbus.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import identity.BackgroundTask;

import com.ixleria.wifi.util.DelegatingRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class ExecutorHelper {
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final int QUEUE_CAPACITY = 128;
    /**
     * Two core threads, up to five, extras retiring after 10 idle seconds. The fair queue holds
     * 128 tasks and extra threads start only when it is full; with five busy and 128 queued,
     * DiscardOldestPolicy silently drops the oldest queued task to admit the new one.
     */
    private static final Executor sExecutor = new TimeoutThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<>(QUEUE_CAPACITY, true),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * One thread with an unbounded queue, so runnables posted here run strictly one after another.
     */
    private static final Executor sSingleThreadExecutor = Executors.newSingleThreadExecutor();

    private ExecutorHelper() {
    }

    /**
     * A positive timeout counts in seconds, because beforeExecute schedules with TimeUnit.SECONDS;
     * zero or negative, including the default -1, goes the BackgroundTask way.
     */
    public static void post(@NonNull Task task) {
        Objects.requireNonNull(task);

        if (task.getTimeout() > 0) {
            sExecutor.execute(new TimeoutRunnable() {
                @Override
                public long getTimeout() {
                    return task.getTimeout();
                }

                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            sExecutor.execute(new BackgroundTask(task, 3));
        }
    }

    /**
     * Exceptions from the task go to handler on the worker thread; Errors are not caught. A
     * timeout interrupt only reaches handler if the task throws because of it.
     */
    public static void post(@NonNull TaskEx task, @NonNull ExceptionHandler handler) {
        Objects.requireNonNull(task);
        Objects.requireNonNull(handler);

        Runnable executeTask = () -> {
            try {
                task.run();
            } catch (Exception e) {
                handler.handleException(e);
            }
        };

        if (task.getTimeout() > 0) {
            sExecutor.execute(new TimeoutRunnable() {
                @Override
                public void run() {
                    executeTask.run();
                }

                @Override
                public long getTimeout() {
                    return task.getTimeout();
                }
            });
        } else {
            sExecutor.execute(executeTask);
        }
    }

    /**
     * supplier.get() runs on the worker inside the timeout window, and its result, possibly null,
     * goes to onRun; exceptions from either end the task in the pool.
     */
    public static <T> void post(@NonNull Supplier<T> supplier, @NonNull TaskHolder<T> task) {
        Objects.requireNonNull(supplier);
        Objects.requireNonNull(task);

        if (task.getTimeout() > 0) {
            sExecutor.execute(new TimeoutRunnable() {
                @Override
                public long getTimeout() {
                    return task.getTimeout();
                }

                @Override
                public void run() {
                    task.onRun(supplier.get());
                }
            });
        } else {
            sExecutor.execute(() -> task.onRun(supplier.get()));
        }
    }

    /**
     * Like the TaskHolder overload, but an exception from supplier.get() or onRun goes to handler,
     * and onRun is skipped when the supplier threw.
     */
    public static <T> void post(@NonNull Supplier<T> supplier, @NonNull TaskHolderEx<T> task,
                                @NonNull ExceptionHandler handler) {
        Objects.requireNonNull(supplier);
        Objects.requireNonNull(task);
        Objects.requireNonNull(handler);

        Runnable executeTask = () -> {
            try {
                task.onRun(supplier.get());
            } catch (Exception e) {
                handler.handleException(e);
            }
        };

        if (task.getTimeout() > 0) {
            sExecutor.execute(new TimeoutRunnable() {
                @Override
                public void run() {
                    executeTask.run();
                }

                @Override
                public long getTimeout() {
                    return task.getTimeout();
                }
            });
        } else {
            sExecutor.execute(executeTask);
        }
    }

    /**
     * Wrapped in DelegatingRunnable and run on the single thread, outside the pool and its timeout
     * checks.
     */
    public static void postInSingleThread(@NonNull Runnable runnable) {
        Objects.requireNonNull(runnable);
        sSingleThreadExecutor.execute(new DelegatingRunnable(runnable, 1));
    }

    public interface Task extends Timeout {
        void run();
    }

    public interface TaskEx extends Timeout {
        void run() throws Exception;
    }

    public interface ExceptionHandler {
        void handleException(Throwable exception);
    }

    public interface TimeoutRunnable extends Runnable, Timeout {
    }

    /**
     * The default -1 means no explicit timeout; callers test for greater than zero, so 0 behaves
     * the same.
     */
    public interface Timeout {
        default long getTimeout() {
            return -1;
        }
    }

    public interface TaskHolder<T> extends Timeout {
        void onRun(@Nullable T value);
    }

    public interface TaskHolderEx<T> extends Timeout {
        void onRun(@Nullable T value) throws Exception;
    }

    /**
     * Interrupts a worker whose task still runs when its timeout elapses. beforeExecute records
     * the task under the worker's thread id and schedules a check; afterExecute clears the record,
     * so a check firing later finds no record or a newer one and does nothing. Every access to the
     * map goes through synchronized methods.
     */
    public static class TimeoutThreadPoolExecutor extends ThreadPoolExecutor {
        private static final long DEFAULT_TIME_OUT = 10;
        /**
         * Thread id of each busy worker to the task it runs now, one entry per thread.
         */
        private final Map<Integer, WorkerInfo> mWorkerInfoMap = new HashMap<>();
        /**
         * Single scheduler thread that runs every timeout check.
         */
        private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

        public TimeoutThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                         TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        public static class WorkerInfo {
            Thread mThread;
            Runnable mTask;
            int mTid;

            private WorkerInfo() {
            }
        }

        private static WorkerInfo createWorkInfo(Thread thread, Runnable task, int tid) {
            WorkerInfo info = new WorkerInfo();
            info.mThread = thread;
            info.mTask = task;
            info.mTid = tid;
            return info;
        }

        /**
         * The identity check guards against thread reuse. Example: task A on tid 100 with 10 s
         * ends at 3 s and task B starts there at 4 s; A's check at 10 s finds B's record and
         * leaves B running. The entry is removed before the interrupt so afterExecute's remove
         * does no harm.
         */
        private synchronized void processTimeout(WorkerInfo worker) {
            if (mWorkerInfoMap.containsKey(worker.mTid)) {
                WorkerInfo map = mWorkerInfoMap.get(worker.mTid);
                if (map != worker) {
                    return;
                }
                mWorkerInfoMap.remove(worker.mTid);
                worker.mThread.interrupt();
            }
        }

        @Override
        public synchronized void afterExecute(Runnable r, Throwable t) {
            // Both hooks run on the worker thread itself, so myTid names the worker that ran the
            // task.
            int tid = android.os.Process.myTid();
            mWorkerInfoMap.remove(tid);
        }

        @Override
        public synchronized void beforeExecute(Thread thread, Runnable task) {
            int tid = android.os.Process.myTid();
            WorkerInfo worker = createWorkInfo(thread, task, tid);
            mWorkerInfoMap.put(tid, worker);
            // Runnables that are not TimeoutRunnable, such as the plain lambdas, get 10 seconds.
            long timeout = DEFAULT_TIME_OUT;
            if (task instanceof TimeoutRunnable) {
                timeout = ((TimeoutRunnable) task).getTimeout();
            }
            mExecutor.schedule(() -> processTimeout(worker), timeout, TimeUnit.SECONDS);
        }
    }
}
