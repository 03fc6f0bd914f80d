/*
 * Logs only the throwable's message at warning level and does not rethrow; CloseRangeThread
 * installs it on the shared close-range thread.
 */
package com.xiaomi.mi_connect_service;

import androidx.annotation.NonNull;

import app.ble3.Logger2;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UwbTemplate-";
    @Override
    public final void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        Logger2.w(TAG, "error :" + throwable.getMessage());
    }
}
