package com.xiaomi.resourcemanager.lock.base.itf;

public interface ILogger {
    /**
     * Values equal the android.util.Log priorities, VERBOSE 2 through ERROR 6.
     */
    int VERBOSE = 2;
    int DEBUG   = 3;
    int INFO    = 4;
    int WARN    = 5;
    int ERROR   = 6;

    default void log(int priority, String tag, String msg) {
        log(priority, tag, msg, null);
    }

    void log(int priority, String tag, String msg, Throwable tr);

}
