/*
 * Logs each uncaught throwable with its thread name under the MiConnectService tag, then returns
 * without rethrowing.
 */
package com.xiaomi.mi_connect_service;

import app.ble3.Logger2;

public final class UncaughtExceptionLogger2 implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        Logger2.error("MiConnectService", "UNCAUGHT in thread " + thread.getName(), th);
    }
}
