/*
 * Lazily creates and starts one shared handler thread under the class lock, so concurrent first
 * callers get the same thread, and hands out its looper; uncaught failures on it go to
 * UncaughtExceptionLogger.
 */
package com.xiaomi.mi_connect_service;

import android.os.HandlerThread;
import android.os.Looper;

public final class CloseRangeThread extends HandlerThread {
    public static CloseRangeThread instance;

    public CloseRangeThread() {
        super("mi_closerange_thread");
    }

    public static Looper obtainLooper() {
        HandlerThread thread;
        synchronized (CloseRangeThread.class) {
            if (instance == null) {
                instance = new CloseRangeThread();
                instance.start();
                instance.setUncaughtExceptionHandler(new UncaughtExceptionLogger());
            }
            thread = instance;
        }
        return thread.getLooper();
    }
}
