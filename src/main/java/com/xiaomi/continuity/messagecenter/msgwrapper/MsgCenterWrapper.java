/*
 * Runs submitted tasks strictly one at a time, in submission order, on a delegate executor.
 * execute() wraps each task so that, when it finishes, the wrapper calls scheduleNext(), which
 * hands the next queued task to the delegate. mActiveTask being null marks the idle state. The
 * delegate defaults to AsyncTask's shared pool, or to a private bounded pool if that is null,
 * unless setDelegateExecutor() supplies one. The single instance also holds the task counter that
 * MsgWrapperTask uses to number split messages.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgCenterWrapper implements Executor {
    private static final String TAG = "message-center-MsgCenterWrapper";

    public static final int MSG_DEFAULT_FIT_MTU = 32 * 1024;

    /**
     * Holds wrapped tasks not yet handed to the delegate; it is read and written only inside
     * synchronized methods of this object.
     */
    private final Queue<Runnable> mMSgQueue = new LinkedList<>();

    private final AtomicInteger mTaskCounter = new AtomicInteger(0);

    /**
     * The wrapped task currently running on the delegate. It is null when the queue has drained,
     * which tells execute() to restart the chain.
     */
    private Runnable mActiveTask;

    private Executor mMsgTaskDelegateExecutor;

    public static MsgCenterWrapper getWrapper() {
        return Internal.getInstance();
    }

    /**
     * Runs on the delegate thread when a task finishes, and from execute() when idle. If the queue
     * is empty, poll() stores null in mActiveTask, so the next execute() starts a new chain.
     */
    private synchronized void scheduleNext() {
        if ((mActiveTask = mMSgQueue.poll()) != null) {
            if (mMsgTaskDelegateExecutor == null) {
                mMsgTaskDelegateExecutor = getDefaultMsgTaskThreadExecutor();
            }
            mMsgTaskDelegateExecutor.execute(mActiveTask);
        }
    }

    // Queued tasks run one after another; each finished task schedules the next one.
    @Override
    public synchronized void execute(final Runnable msgTask) {
        // The finally block keeps the chain moving even when msgTask throws; without it, one
        // failing task would leave every later task stuck in the queue.
        mMSgQueue.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    msgTask.run();
                } finally {
                    onTaskFinished(MsgCenterWrapper.this);
                }
            }
        });
        // While a task is active, the new one only waits in the queue; the active task's
        // completion will schedule it.
        if (mActiveTask == null) {
            scheduleNext();
        }
    }

    private Executor getDefaultMsgTaskThreadExecutor() {
        if (mMsgTaskDelegateExecutor == null) {
            // Prefer the platform's shared pool; a private pool is built only when that field is
            // null.
            Executor tmp = AsyncTask.THREAD_POOL_EXECUTOR;
            if (tmp == null) {
                final AtomicInteger threadCounter = new AtomicInteger();
                ThreadFactory factory = new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "Msg Wrapper Thread #" + threadCounter.incrementAndGet());
                    }
                };
                // The pool has one core thread, at most one thread per processor, a 7-second
                // keep-alive and a queue capacity of 100. Because this class hands over one task
                // at a time, that queue rarely holds more than one entry.
                BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(100);
                tmp = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), 7, TimeUnit.SECONDS,
                        workQueue, factory);
            }
            mMsgTaskDelegateExecutor = tmp;
        }
        return mMsgTaskDelegateExecutor;
    }

    public static class Internal {
        /**
         * Created eagerly when Internal is first loaded, so every caller of getWrapper() shares
         * one queue and one counter.
         */
        private static MsgCenterWrapper sMsgCenterWrapper = new MsgCenterWrapper();

        private Internal() {
        }

        public static MsgCenterWrapper getInstance() {
            return sMsgCenterWrapper;
        }
    }

    public static void onTaskFinished(MsgCenterWrapper wrapper) {
        wrapper.scheduleNext();
    }

    public AtomicInteger getTaskCounter() {
        return mTaskCounter;
    }

    /**
     * The field is read again on every scheduleNext(), so a new delegate takes effect from the
     * next task handed over.
     */
    public void setDelegateExecutor(Executor delegateExecutor) {
        if (delegateExecutor == null) {
            throw new IllegalArgumentException("null threads pool");
        }
        this.mMsgTaskDelegateExecutor = delegateExecutor;
    }
}
