/*
 * Loads native libraries for the process and keeps the outcome for the continuity library in a
 * shared volatile state that callers can wait on. Any other library goes straight to
 * safeLoadLibrary. That method tries System.loadLibrary and, on a SecurityException or
 * UnsatisfiedLinkError, falls back to directLoad, which loads the file from the application's
 * native library directory. For the continuity library, loadLibrary posts a LibraryLoadTask to the
 * background handler and blocks on notifyEvent until the state reads LOADED or FAIL.
 * doLoadLibContinuity performs the load, queues a NativeInitTask and publishes the result under
 * the same lock with notifyAll.
 */
package com.xiaomi.continuity.netbus.utils;

import android.app.Application;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.util.BackgroundHandler;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 加载C库
 */
public class LibraryLoader {
    public static final String LIB_CONTINUITY = "micontinuity";

    public static final String TAG = "ContinuityLibLoader";
    /**
     * Monitor shared by doLoadLibContinuity and waitJniLoaded; the final state is written and
     * announced while holding it, so a waiter that checks the state under this lock cannot miss
     * the notify.
     */
    private static final Object notifyEvent = new Object();
    /**
     * Volatile so that the unlocked reads in isValid, doLoadLibContinuity and waitJniLoaded see
     * the loading thread's latest write; it moves from IDLE to LOADING, then to LOADED or FAIL.
     */
    private static volatile LoadState loadState = LoadState.IDLE;

    public enum LoadState {
        IDLE,
        LOADING,
        LOADED,
        FAIL
    }

    /**
     * 同步加载libcontinuity库 {@link #doLoadLibContinuity}
     */
    public static void loadLibContinuitySync() {
        // Runs the load on the calling thread; unlike loadLibrary, it neither posts a task nor
        // waits.
        doLoadLibContinuity();
    }

    /**
     * 直接加载so
     *
     * @param libraryName so库名
     * @return true 只能说明System.load没有抛出异常，不能保证库一定被加载
     */
    public static boolean directLoad(@NonNull String libraryName) {
        try {
            // Turns the bare name into the platform file name, e.g. "micontinuity" becomes
            // "libmicontinuity.so" on Android.
            String fileName = System.mapLibraryName(libraryName);
            // The current Application is obtained by reflection on
            // ActivityThread.currentApplication, so no Context parameter is needed; any reflection
            // failure lands in the Throwable catch and yields false.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getApplicationMethod = activityThreadClass.getDeclaredMethod("currentApplication");
            getApplicationMethod.setAccessible(true);
            Object apk = getApplicationMethod.invoke(null);

            Application app = null;
            // A null or non-Application result leaves app null, which falls through to the warning
            // and false.
            if (apk instanceof Application) {
                app = (Application) apk;
            }
            if (app != null && app.getApplicationInfo() != null) {
                String path = app.getApplicationInfo().nativeLibraryDir;
                if (path != null) {
                    File libFile = new File(path, fileName);
                    // Only an existing file is loaded; a missing file counts as failure instead of
                    // being passed to System.load.
                    if (libFile.exists()) {
                        final long start = Log.markStart();
                        System.load(libFile.getAbsolutePath());
                        Log.traceEnd(TAG, "System.load " + libFile.getAbsolutePath(), start);
                        return true;
                    }
                }
            }
            Log.w(TAG, "load fail " + libraryName);
        } catch (Throwable tr) {
            Log.e(TAG, "load fail: " + tr.getMessage());
        }

        return false;
    }

    /**
     * True only after doLoadLibContinuity has recorded a successful load; LOADING and FAIL both
     * read as not valid.
     */
    public static boolean isValid() {
        return loadState == LoadState.LOADED;
    }

    private static void doLoadLibContinuity() {
        // If the library is already loaded, the load and the init task are skipped, but the state
        // is still rewritten and waiters are woken.
        boolean loadSuccess = loadState == LoadState.LOADED;
        if (!loadSuccess) {
            // This write happens outside the lock; waitJniLoaded treats LOADING like IDLE and
            // keeps waiting.
            loadState = LoadState.LOADING;
            loadSuccess = safeLoadLibrary(LIB_CONTINUITY);
            Log.i(TAG, "JniLoaded do nativeInit");
            // The init task is queued after the load attempt, whether or not that attempt
            // succeeded.
            BackgroundHandler.getInstance().postAtFrontOfQueue(new NativeInitTask());
        }

        synchronized (notifyEvent) {
            // The result and notifyAll happen in one synchronized block, which releases any thread
            // blocked in waitJniLoaded.
            loadState = loadSuccess ? LoadState.LOADED : LoadState.FAIL;
            notifyEvent.notifyAll();
        }
    }

    private static void loadLibContinuity() {
        // Hands the load to the background handler; the calling thread then waits in waitJniLoaded
        // instead of loading the library itself.
        LibraryLoadTask loadTask = new LibraryLoadTask();
        BackgroundHandler.getInstance().postAtFrontOfQueue(loadTask);
    }

    /**
     * 加载库
     *
     * @param libraryName 库名
     */
    public static void loadLibrary(@NonNull String libraryName) {
        // Only the continuity library goes through the state tracking and the wait; any other name
        // is loaded directly, and its boolean result is dropped.
        if (LIB_CONTINUITY.equals(libraryName)) {
            // 加载libcontinuity库会做一些初始化工作
            waitJniLoaded(0);
        } else {
            safeLoadLibrary(libraryName);
        }

    }

    /**
     * 加载库, 需要捕获异常
     *
     * @param libraryName 库名
     * @return true 只能说明System.loadLibrary没有抛出异常，不能保证库一定被加载
     */
    public static boolean safeLoadLibrary(@NonNull String libraryName) {
        try {
            // markStart and traceEnd bracket the call so that the log shows its elapsed
            // milliseconds.
            final long start = Log.markStart();
            System.loadLibrary(libraryName);
            Log.traceEnd(TAG, "loadLibrary " + libraryName, start);
        } catch (SecurityException | UnsatisfiedLinkError e) {
            Log.e(TAG, "loadLibrary error: " + e.getMessage());
            // Only these two error types trigger the fallback; any other throwable from
            // loadLibrary propagates to the caller.
            return directLoad(libraryName);
        }
        return true;
    }

    private static void waitJniLoaded(int timeout) {
        // Fast path without the lock: a library that is already loaded posts no task.
        if (loadState == LoadState.LOADED) {
            return;
        }
        // The task is posted before the lock is taken, so the background thread may finish first;
        // the state check inside the lock covers that case.
        loadLibContinuity();

        Log.i(TAG, "waitJniLoaded start");
        synchronized (notifyEvent) {
            // FAIL also ends the wait, including a FAIL left by an earlier attempt, so the caller
            // returns either way and isValid tells it which outcome it got.
            if (loadState == LoadState.LOADED || loadState == LoadState.FAIL) {
                return;
            }
            try {
                // With the timeout of 0 that loadLibrary passes, Object.wait blocks with no time
                // limit until notified; an interrupt is logged, and the method returns as if the
                // load had finished.
                notifyEvent.wait(timeout);
            } catch (Exception e) {
                Log.w(TAG, "waitJniLoaded fail");
            }
        }
    }
}
