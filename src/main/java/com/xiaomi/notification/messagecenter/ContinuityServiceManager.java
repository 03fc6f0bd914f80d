/*
 * Keeps one process-wide handle to a remote continuity service manager, reached through
 * ContinuityServiceManagerConnector. It forwards the connector's connect, disconnect and
 * binder-death events to every registered ContinuityServiceListener. getService and isDeclared
 * each post a job to the connector and block the caller on its future for up to a timeout.
 * Listeners sit in a copy-on-write list shared by the add and remove methods and the lifecycle
 * callbacks, so a callback loop walks a snapshot and is not disturbed when a listener removes
 * itself mid-loop.
 */
package com.xiaomi.notification.messagecenter;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.IContinuityServiceManager;
import com.xiaomi.continuity.infra.ServiceConnector;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ContinuityServiceManager {

    private final ServiceConnector<IContinuityServiceManager> mConnector;

    private static volatile ContinuityServiceManager sServiceManager = null;

    @GuardedBy("mListeners")
    private final CopyOnWriteArrayList<ContinuityServiceListener> mListeners =
            new CopyOnWriteArrayList<>();

    private ContinuityServiceManager(Context context) {
        // The connector gets the application context because the instance lives in a static field
        // for the life of the process.
        mConnector = new ContinuityServiceManagerConnector(context.getApplicationContext());
        // Each of the three callbacks fans out to the listeners in turn; listeners receive this
        // manager, not the IContinuityServiceManager the connector hands over.
        mConnector.setServiceLifecycleCallbacks(new ServiceConnector.ServiceLifecycleCallbacks<IContinuityServiceManager>() {

            @Override
            public void onConnected(@NonNull IContinuityServiceManager service) {
                for (ContinuityServiceListener listener : mListeners) {
                    listener.onConnected(ContinuityServiceManager.this);
                }
            }

            @Override
            public void onDisconnected(@NonNull IContinuityServiceManager service) {
                for (ContinuityServiceListener listener : mListeners) {
                    listener.onDisconnected(ContinuityServiceManager.this);
                }
            }

            @Override
            public void onBinderDied() {
                for (ContinuityServiceListener listener : mListeners) {
                    listener.onBinderDied();
                }
            }
        });
    }

    /**
     * Get the ContinuityServiceManager singleton object.
     *
     * @return ContinuityServiceManager
     */
    public static synchronized ContinuityServiceManager getServiceManager(Context context) {
        // With a null context and no instance yet this returns null; once created, every later
        // call returns the same instance whatever context is passed, including null.
        if (null == sServiceManager && null != context) {
            sServiceManager = new ContinuityServiceManager(context);
        }
        return sServiceManager;
    }

    /**
     * Add a service listener.
     *
     * @param listener listener
     */
    public void addServiceListener(@NonNull ContinuityServiceListener listener) {
        Objects.requireNonNull(listener);
        mListeners.add(listener);
    }

    /**
     * Get the Continuity Service by ContinuityServiceManager.
     *
     * @param serviceName service name
     * @return IBinder
     */
    public IBinder getService(String serviceName) {
        IBinder binder = null;
        // retry
        int maxTries = 3;
        // At most 3 attempts, each waiting up to 1 second on the future; a timeout, any thrown
        // error or a null binder moves to the next attempt. After 3 misses the result is null, so
        // the worst case blocks for about 3 seconds.
        while (maxTries-- > 0) {
            try {
                binder = mConnector.postForResult(service -> service.getService(serviceName))
                                .get(1, TimeUnit.SECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (binder != null) {
                break;
            }
        }
        return binder;
    }

    /**
     * Check if a service is declared.
     *
     * @param serviceName service name
     * @return true if declared, false otherwise
     */
    public boolean isDeclared(String serviceName) {
        try {
            // A single attempt with a 5 second wait; a timeout or any other Throwable yields
            // false, so false covers both "not declared" and "not reachable".
            return mConnector.postForResult(service -> service.isDeclared(serviceName))
                            .get(5, TimeUnit.SECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remove a service listener.
     *
     * @param listener listener
     */
    public void removeServiceListener(@NonNull ContinuityServiceListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        mListeners.remove(listener);
    }
}
