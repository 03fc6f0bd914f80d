/*
 * Runs work on dedicated background HandlerThreads: each BackgroundHandler starts its own named
 * thread and handles messages on that thread's looper. Two shared instances, one for general
 * background work and one for IPC work, are built lazily by holder classes and returned by the
 * static getters. runSafely runs a task inline and logs any Exception it throws instead of
 * rethrowing it.
 */
package com.xiaomi.continuity.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.wrapper.btcommon.DispatchRunnable;

public class BackgroundHandler extends Handler {
    /**
     * Field initializers run after the super constructor, so the looper already exists here;
     * isCurrentThread compares against this id.
     */
    private final long tid = getLooper().getThread().getId();

    public BackgroundHandler(String name) {
        this(name, -4);
    }

    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.w("Lyra:Err", "SafePost", e);
        }
    }

    private static HandlerThread createHandlerThread(String name, int priority) {
        HandlerThread handlerThread = new HandlerThread(name, priority);
        // The thread is started before getLooper is called, because getLooper returns null for a
        // HandlerThread that has not been started.
        handlerThread.start();
        return handlerThread;
    }

    private BackgroundHandler(String name, int priority) {
        super(createHandlerThread(name, priority).getLooper());
    }

    public static BackgroundHandler getInstance() {
        return BkHandlerHolder.getBkHandler();
    }

    public boolean isCurrentThread() {
        return this.tid == Thread.currentThread().getId();
    }

    public void safePost(Runnable runnable) {
        post(new DispatchRunnable(runnable, 1));
    }

    public static class BkHandlerHolder {
        /**
         * The JVM initializes this holder only on its first use, so the handler and its thread are
         * created on the first getBkHandler call.
         */
        private static final BackgroundHandler handler = new BackgroundHandler("lyra_bk_Handler");

        public static BackgroundHandler getBkHandler() {
            return handler;
        }
    }

    public static Handler getIpcHandler() {
        return IpcHandlerHolder.getIpcHandlerInstance();
    }

    public static class IpcHandlerHolder {
        private static final BackgroundHandler handler = new BackgroundHandler("lyra_ipc_Handler");

        public static BackgroundHandler getIpcHandlerInstance() {
            return handler;
        }
    }
}
