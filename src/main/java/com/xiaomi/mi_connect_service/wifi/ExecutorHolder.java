/*
 * Lazily creates one shared holder whose executor runs submitted tasks one at a time, in
 * submission order; the synchronized method and the inner class lock use the same monitor.
 */
package com.xiaomi.mi_connect_service.wifi;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorHolder {
    public static ExecutorHolder instance = null;
    public ThreadPoolExecutor executor = null;

    public static synchronized ExecutorHolder getInstance() {
        ExecutorHolder holder;
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                holder = new ExecutorHolder();
                instance = holder;
                // One core and one maximum thread with an unbounded queue, so the pool never
                // grows; the 60-second keep-alive does not affect core threads by default.
                holder.executor = new ThreadPoolExecutor(1, 1, 60L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            }
            holder = instance;
        }
        return holder;
    }
}
