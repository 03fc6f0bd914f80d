/*
 * Process-wide single-thread executor for static-config work, created lazily on first use and
 * recreated after shutdownExecutor. The instance lives in a holder class, so it is built on the
 * first getInstance call. Every instance method synchronizes on the instance, so creating,
 * submitting and shutting down never interleave.
 */
package com.xiaomi.continuity.staticmanager;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class StaticThreadManager {

    private static final String TAG = "StaticThreadManager";

    private ExecutorService mExecutorService;

    private StaticThreadManager() {
    }

    public static class ThreadPoolManagerHolder {
        private static final StaticThreadManager instance = new StaticThreadManager();

        private ThreadPoolManagerHolder() {
        }

        public static StaticThreadManager getInstance() {
            return instance;
        }
    }

    public static StaticThreadManager getInstance() {
        return ThreadPoolManagerHolder.getInstance();
    }

    public synchronized void executeRunable(Runnable runnable) {
        try {
            // A null or shut-down executor triggers initThreadPool. Tasks then run one at a time
            // in submission order.
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                mExecutorService.execute(runnable);
            } else {
                initThreadPool();
                mExecutorService.execute(runnable);
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public synchronized void initThreadPool() {
        Log.i(TAG, "initThreadPool.");
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor(new NamedThreadFactory(TAG));
        }
    }

    public synchronized void shutdownExecutor() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
            // Cleared so that the next executeRunable builds a fresh pool; shutdown still lets
            // already queued tasks finish.
            mExecutorService = null;
        }
    }
}
