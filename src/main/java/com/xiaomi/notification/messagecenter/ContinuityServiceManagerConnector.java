/*
 * Binds to one fixed service component through an explicit Intent and turns the returned binder
 * into an IContinuityServiceManager proxy. Connector jobs run on one lazily started background
 * HandlerThread that all instances share.
 */
package com.xiaomi.notification.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.IContinuityServiceManager;
import com.xiaomi.continuity.infra.ServiceConnector;

public class ContinuityServiceManagerConnector
        extends ServiceConnector.Impl<IContinuityServiceManager> {

    /**
     * Volatile so the double-checked locking in getServiceThread hands other threads a fully
     * started thread.
     */
    private static volatile HandlerThread sServiceThread = null;

    public ContinuityServiceManagerConnector(Context context) {
        super(context, new Intent()
            .setClassName("com.xiaomi.mi_connect_service", "com.xiaomi.continuity.ContinuityServiceManagerService"), 0, null);
    }

    @NonNull
    private static HandlerThread getServiceThread() {
        if (sServiceThread == null) {
            synchronized (ContinuityServiceManagerConnector.class) {
                if (sServiceThread == null) {
                    sServiceThread = new HandlerThread("continuity-service-manager-connector",
                            Process.THREAD_PRIORITY_DEFAULT);
                    sServiceThread.start();
                }
            }
        }
        return sServiceThread;
    }

    @Override
    public IContinuityServiceManager binderAsInterface(IBinder service) {
        return IContinuityServiceManager.Stub.asInterface(service);
    }

    @Override
    public long getAutoDisconnectTimeoutMs() {
        return -1;
    }

    @Override
    @NonNull
    public Handler getJobHandler() {
        // A new Handler is made on each call, but all of them wrap the same looper, so jobs still
        // run one at a time on the single shared thread.
        return new Handler(getServiceThread().getLooper());
    }
}
