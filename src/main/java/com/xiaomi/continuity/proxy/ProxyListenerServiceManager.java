/*
 * Keeps one process-wide connection to the app's own ProxyListenerService and forwards events to
 * it. getInstance builds the singleton from the application context. Its connector binds by the
 * service action limited to this package, runs jobs on one shared background HandlerThread and
 * reports a 30000 ms auto-disconnect timeout. notifyReceiveEvent posts the binder call through the
 * connector, and the service's stub then hands the intent to the main thread.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import android.os.Process;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.infra.ServiceConnector;

import app.ble3.Logger2;

public class ProxyListenerServiceManager {

    private final String TAG = "ProxyListenerServiceManager";
    private final String SERVICE_INTERFACE = "com.xiaomi.continuity.ProxyListenerService";

    private static final Object INSTANCE_LOCK = new Object();
    private static volatile ProxyListenerServiceManager sInstance;
    private static volatile HandlerThread sServiceThread;

    private final ServiceConnector<IProxyListenerService> mConnector;

    @NonNull
    private final Context mContext;

    /**
     * The lock covers both the check and the creation, so concurrent callers get the same
     * instance; the instance stores the application context, not the caller's.
     */
    public static ProxyListenerServiceManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new ProxyListenerServiceManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    @NonNull
    private static HandlerThread getServiceThread() {
        // Double-checked creation: the volatile field makes the started thread visible to other
        // threads, and the thread is created and started once.
        if (sServiceThread == null) {
            synchronized (ProxyListenerServiceManager.class) {
                if (sServiceThread == null) {
                    sServiceThread = new HandlerThread("ProxyListenerServiceManager", Process.THREAD_PRIORITY_DEFAULT);
                    sServiceThread.start();
                }
            }
        }
        return sServiceThread;
    }

    public ProxyListenerServiceManager(@NonNull Context context) {
        mContext = context;
        mConnector = new ServiceConnector.Impl<IProxyListenerService>(context,
                new Intent(SERVICE_INTERFACE).setPackage(context.getPackageName()),
                64, IProxyListenerService.Stub::asInterface) {
            @Override
            public long getAutoDisconnectTimeoutMs() {
                return 30000L;
            }

            @Override
            public Handler getJobHandler() {
                // Each call makes a new Handler, but all of them share the one looper, so this
                // connector's jobs run one at a time on that thread.
                return new Handler(getServiceThread().getLooper());
            }
        };
    }

    public ServiceConnector<IProxyListenerService> getConnector() {
        return mConnector;
    }

    public void notifyReceiveEvent(@NonNull Intent intent) {
        Logger2.info(TAG, "notifyReceiveEvent bind mi_connect_service, action = " + intent.getAction());
        // This sets the package on the caller's own intent object before it is posted.
        intent.setPackage(mContext.getPackageName());
        mConnector.post(service -> service.onReceiveEvent(intent));
    }
}
