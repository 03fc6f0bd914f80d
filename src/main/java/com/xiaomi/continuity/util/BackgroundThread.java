/*
 * Keeps one process-wide thread named "background" at priority 0 and exposes it along with a
 * Handler and a HandlerExecutor on its looper. Each public getter takes the class lock and calls
 * ensureThreadLocked. Whichever getter runs first creates all three objects, and later calls reuse
 * them.
 */
package com.xiaomi.continuity.util;

import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public class BackgroundThread extends HandlerThread {
    private static Handler sHandler;
    private static HandlerExecutor sHandlerExecutor;
    private static BackgroundThread sInstance;

    private BackgroundThread() {
        super("background", 0);
    }

    /**
     * Callers must hold the BackgroundThread.class lock; without it, two callers could both see
     * sInstance as null and start two threads.
     */
    private static void ensureThreadLocked() {
        if (sInstance == null) {
            BackgroundThread backgroundThread = new BackgroundThread();
            sInstance = backgroundThread;
            // The thread is started before getLooper, since an unstarted HandlerThread has no
            // looper yet.
            backgroundThread.start();
            Handler handler = new Handler(sInstance.getLooper());
            sHandler = handler;
            sHandlerExecutor = new HandlerExecutor(handler);
        }
    }

    public static BackgroundThread get() {
        BackgroundThread backgroundThread;
        synchronized (BackgroundThread.class) {
            ensureThreadLocked();
            backgroundThread = sInstance;
        }
        return backgroundThread;
    }

    public static Executor getExecutor() {
        Executor executor;
        synchronized (BackgroundThread.class) {
            ensureThreadLocked();
            executor = sHandlerExecutor;
        }
        return executor;
    }

    public static Handler getHandler() {
        Handler handler;
        synchronized (BackgroundThread.class) {
            ensureThreadLocked();
            handler = sHandler;
        }
        return handler;
    }
}
