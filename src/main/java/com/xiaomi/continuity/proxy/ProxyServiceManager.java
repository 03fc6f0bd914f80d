/*
 * Binds to ProxyServiceManagerService, named explicitly in this app's package, and hands out the
 * named binders it returns through one process-wide instance. A ServiceConnector holds the binding
 * and runs its jobs on a single lazily started background thread. Each query posts a job and waits
 * a bounded time for its result. The connector's connection events are fanned out to the
 * registered lifecycle listeners under the list's lock. Callers drive the binding with connect and
 * unbind.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.infra.ServiceConnector;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.ble3.Logger2;

public class ProxyServiceManager {
    private static final String TAG = "ProxyService.Manager";

    /**
     * Created by the first getInstance call and reused after that; written only while
     * INSTANCE_LOCK is held.
     */
    private static volatile ProxyServiceManager sInstance;
    private static volatile HandlerThread sServiceThread;
    private static final Object INSTANCE_LOCK = new Object();

    @GuardedBy("mListeners")
    private final ArrayList<ProxyServiceLifecycleListener> mListeners = new ArrayList<>();
    private final ServiceConnector<IProxyServiceManager> mConnector;

    /**
     * Only the first call reads context, and keeps just its application context; later calls
     * ignore the argument, even a null one.
     */
    public static ProxyServiceManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                context = context.getApplicationContext();
                sInstance = new ProxyServiceManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Double-checked locking on the class object, which is a different lock from INSTANCE_LOCK.
     * The volatile field is set only after start(), so no caller receives a thread that has not
     * been started.
     */
    @NonNull
    private static HandlerThread getServiceThread() {
        if (sServiceThread == null) {
            synchronized (ProxyServiceManager.class) {
                if (sServiceThread == null) {
                    var ht = new HandlerThread("ProxyServiceManager");
                    ht.start();
                    sServiceThread = ht;
                }
            }
        }

        return sServiceThread;
    }

    private ProxyServiceManager(@NonNull Context context) {
        // The intent carries this process's pid under "myPid"; asInterface turns the bound binder
        // into the typed interface.
        mConnector = new ServiceConnector.Impl<>(
                context,
                new Intent().setClass(context, ProxyServiceManagerService.class)
                        .putExtra("myPid", Process.myPid()),
                Context.BIND_IMPORTANT,
                IProxyServiceManager.Stub::asInterface
        ) {
            @Override
            public long getAutoDisconnectTimeoutMs() {
                return -1;
            }

            // Each call makes a new Handler, but all of them share the one service thread's
            // looper, so connector jobs run one at a time in the order they were posted.
            @Override
            public Handler getJobHandler() {
                return new Handler(getServiceThread().getLooper());
            }
        };

        mConnector.setServiceLifecycleCallbacks(new ServiceConnector.ServiceLifecycleCallbacks<IProxyServiceManager>() {
            @Override
            public void onConnected(@NonNull IProxyServiceManager service) {
                Logger2.debug(TAG, "ProxyServiceManager Lifecycle onConnected");

                // Listeners run while the lock is held. They are called from a copy of the list,
                // so a listener may add or remove listeners from inside a callback.
                synchronized (mListeners) {
                    for (ProxyServiceLifecycleListener l : new ArrayList<>(mListeners)) {
                        l.onConnected(ProxyServiceManager.this);
                    }
                }
            }

            @Override
            public void onDisconnected(@NonNull IProxyServiceManager service) {
                Logger2.debug(TAG, "ProxyServiceManager Lifecycle onDisconnected");

                synchronized (mListeners) {
                    for (ProxyServiceLifecycleListener l : new ArrayList<>(mListeners)) {
                        l.onDisconnected(ProxyServiceManager.this);
                    }
                }
            }

            @Override
            public void onBinderDied() {
                Logger2.debug(TAG, "ProxyServiceManager Lifecycle onBinderDied");

                synchronized (mListeners) {
                    for (ProxyServiceLifecycleListener l : new ArrayList<>(mListeners)) {
                        l.onBinderDied();
                    }
                }
            }
        });
    }

    /**
     * Makes up to three attempts, each waiting at most one second, so a caller can block for about
     * three seconds. An exception such as a timeout, or a null binder, moves on to the next
     * attempt; for example, a timeout followed by a binder returns on the second try. Returns null
     * when all three attempts fail.
     */
    public IBinder getService(@NonNull String name) {
        IBinder binder = null;
        for (int i = 0; i < 3; ++i) {
            try {
                binder = mConnector.postForResult(s -> s.getService(name))
                        .get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (binder != null) {
                break;
            }
        }

        return binder;
    }

    /**
     * Makes a single attempt with a three-second wait. Any Throwable yields false, so false does
     * not tell an undeclared name apart from an unreachable service.
     */
    public boolean isDeclared(@NonNull String name) {
        try {
            return mConnector.postForResult(s -> s.isDeclared(name))
                    .get(3, TimeUnit.SECONDS);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return false;
    }

    public void connect() {
        mConnector.connect();
    }

    public void unbind() {
        mConnector.unbind();
    }


    /**
     * A null listener throws. Duplicates are kept, so a listener added twice is called twice per
     * event, and one removeServiceListener call drops only one copy.
     */
    public void addServiceListener(@NonNull ProxyServiceLifecycleListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeServiceListener(@NonNull ProxyServiceLifecycleListener listener) {
        Objects.requireNonNull(listener);
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
}
