/*
 * Holds state shared by discovery tasks: the app ids being searched for, the listener to notify,
 * an executor for callbacks and the owning governor. It also keeps a 10-entry LRU of pending
 * reports keyed by IP, which EndpointReportTask clears when a report fails, plus a thread pool for
 * background work.
 */
package app.bonjour;

import android.util.LruCache;

import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.bonjour.v3.MdnsWrapper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ble3.MainThreadExecutor;

public final class DiscoveryGovernor implements QueryCallback {
    public final MdnsWrapper mdnsWrapper;
    public final Executor executor;
    public final LruCache<String, AdvDataKey> pendingReports;
    public final LinkedBlockingQueue taskQueue;
    public final ThreadPoolExecutor threadPool;
    public final BonjourGovernor governor;
    /**
     * Null until assigned, and EndpointReportTask intersects it with each service's apps.
     */
    public int[] apps = null;
    /**
     * Volatile because report tasks read it from pool threads.
     */
    public volatile MiConnectListener listener;

    public DiscoveryGovernor(MdnsWrapper mdnsWrapper, BonjourGovernor bonjourGovernor, MainThreadExecutor executor) {
        this.pendingReports = new LruCache(10);
        this.mdnsWrapper = mdnsWrapper;
        this.governor = bonjourGovernor;
        this.executor = executor;
        int numThreads = Runtime.getRuntime().availableProcessors();
        this.taskQueue = new LinkedBlockingQueue();
        // With an unbounded LinkedBlockingQueue the pool stays at its single core thread and
        // queues the rest, so tasks run one at a time in submission order.
        this.threadPool = new ThreadPoolExecutor(1,
                numThreads,
                0,
                TimeUnit.MILLISECONDS,
                this.taskQueue);
        // This policy applies only when a task is rejected, and then it drops the oldest queued
        // task.
        this.threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
