package com.xiaomi.dist.virtualcameraprovider;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

/**
 * Utility class for binding a service with callbacks delivered on the given executor.
 */
public final class ServiceBinder {
    /**
     * AUTO_CREATE starts the service if needed; IMPORTANT and ABOVE_CLIENT raise its priority. The
     * executor overload needs API 29.
     */
    public static void bind(Context context, Intent serviceIntent, Executor executor, ServiceConnection serviceConnection) {
        int flags = Context.BIND_IMPORTANT
                | Context.BIND_ABOVE_CLIENT
                | Context.BIND_AUTO_CREATE;
        context.bindService(serviceIntent, flags, executor, serviceConnection);
    }
}
