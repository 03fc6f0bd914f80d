/*
 * Wraps android.util.Log behind one process-wide severity threshold: each method logs only when
 * the current level is at least its own constant, so a higher level lets more through and NONE
 * silences everything. The threshold starts at DEBUG and changes only through setLevel.
 */
package com.xiaomi.dm.log;

import android.util.Log;

public final class Logger {

    private Logger() {}

    public static final int NONE = 0;

    public static final int ERROR = 1;

    public static final int WARN = 2;

    public static final int INFO = 3;

    public static final int DEBUG = 4;

    /**
     * Example: after setLevel(INFO), i, w and e still log, but d returns early because 3 < 4.
     */
    private static int level = DEBUG;

    /**
     * Returns Log.d's result, or 0 when filtered out; every other method here returns nothing.
     */
    public static int d(String tag, String msg) {
        if (level < DEBUG) {
            return 0;
        }

        return Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (level < ERROR) {
            return;
        }

        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level < INFO) {
            return;
        }

        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level < WARN) {
            return;
        }

        Log.w(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (level < DEBUG) {
            return;
        }

        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level < ERROR) {
            return;
        }

        Log.e(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (level < INFO) {
            return;
        }

        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (level < WARN) {
            return;
        }

        Log.w(tag, msg, tr);
    }

    /**
     * Exact equality, not the threshold comparison the logging methods use.
     */
    public static boolean isDebugLevel() {
        return level == DEBUG;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }
}
