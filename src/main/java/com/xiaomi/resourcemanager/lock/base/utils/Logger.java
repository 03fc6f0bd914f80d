package com.xiaomi.resourcemanager.lock.base.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.xiaomi.resourcemanager.lock.base.itf.ILogger;

public final class Logger implements ILogger {
    /**
     * Single shared instance; the constructor is private, so get() always returns this one.
     */
    private static final Logger LOGGER = new Logger();
    private static final String LOGGER_TAG = "lock_logger";
    private static final String BASE_TAG;

    static {
        String process = AndroidContextUtil.getCurrentProcessName("");
        // Tags become process + ":dist_lock:" + tag, e.g. "p:dist_lock:Foo"; with no process name,
        // "dist_lock:Foo".
        BASE_TAG = process != null ? process + ":dist_lock:" : "dist_lock:";
    }

    public static void d(@NonNull String tag, @NonNull String message, Object... args) {
        handleLog(DEBUG, tag, null, message, args);
    }

    public static void e(@NonNull String tag, @NonNull String message, Object... args) {
        handleLog(ERROR, tag, null, message, args);
    }

    public static void i(@NonNull String tag, @NonNull String message, Object... args) {
        handleLog(INFO, tag, null, message, args);
    }

    public static void v(@NonNull String tag, @NonNull String message, Object... args) {
        handleLog(VERBOSE, tag, null, message, args);
    }

    public static void w(@NonNull String tag, @NonNull String message, Object... args) {
        handleLog(WARN, tag, null, message, args);
    }

    /**
     * The Throwable overloads may be given null, which logs only the message.
     */
    public static void d(@NonNull String tag, Throwable tr, @NonNull String message, Object... args) {
        handleLog(DEBUG, tag, tr, message, args);
    }

    public static void e(@NonNull String tag, Throwable tr, @NonNull String message, Object... args) {
        handleLog(ERROR, tag, tr, message, args);
    }

    public static void i(@NonNull String tag, Throwable tr, @NonNull String message, Object... args) {
        handleLog(INFO, tag, tr, message, args);
    }

    public static void v(@NonNull String tag, Throwable tr, @NonNull String message, Object... args) {
        handleLog(VERBOSE, tag, tr, message, args);
    }

    public static void w(@NonNull String tag, Throwable tr, @NonNull String message, Object... args) {
        handleLog(WARN, tag, tr, message, args);
    }

    private Logger() {
    }

    public static Logger get() {
        return LOGGER;
    }

    private static void handleLog(int level, String tag, Throwable tr, String message, Object... args) {
        // format lazily, only when the level is actually logged
        if (!isLoggable(level)) return;
        // The message is always passed through String.format, even with no args, so a literal
        // percent sign must be written as "%%".
        LOGGER.log(level, tag, String.format(message, args), tr);
    }

    // INFO and above always log; lower levels only when enabled for LOGGER_TAG
    private static boolean isLoggable(int level) {
        return level >= INFO
            || Log.isLoggable(LOGGER_TAG, level);
    }

    /**
     * @param priority The priority/type of this log message
     * @param tag      Used to identify the source of a log message.  It usually identifies
     *                 the class or activity where the log call occurs.
     * @param msg      The message you would like logged.
     * @param tr       An exception to log
     */
    private void onPrintLog(int priority, String tag, String msg, Throwable tr) {
        // The prefix is added here, so both the static helpers and direct log() calls get it.
        tag = new StringBuilder().append(BASE_TAG).append(tag).toString();
        // Priorities outside 2 to 6 match no case and are dropped without output.
        switch (priority) {
            case VERBOSE:
                Log.v(tag, msg, tr);
                break;

            case DEBUG:
                Log.d(tag, msg, tr);
                break;

            case INFO:
                Log.i(tag, msg, tr);
                break;

            case WARN:
                Log.w(tag, msg, tr);
                break;

            case ERROR:
                Log.e(tag, msg, tr);
                break;
        }
    }

    /**
     * @param priority log level
     * @param tag      log tag
     * @param msg      log message
     * @param tr       error stack info
     */
    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        // Unlike the static helpers, this skips isLoggable, so VERBOSE and DEBUG print even when
        // not enabled.
        onPrintLog(priority, tag, msg, tr);
    }
}
