/*
 * Binds to one app component's static-config service by an explicit intent carrying the
 * static-config action. Calls run as jobs on handlers backed by one shared background thread.
 * notify and postUnbind both queue their work through post. The reported auto-disconnect timeout
 * is 10 seconds unless changed, and a binder death is passed to the optional listener with the
 * component key.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.IStaticConfigService;
import com.xiaomi.continuity.infra.ServiceConnector;
import com.xiaomi.continuity.util.ComponentKey;

public class StaticConfigServiceConnector extends ServiceConnector.Impl<IStaticConfigService> {
    /**
     * OR'd with BIND_IMPORTANT to form this connector's bind flags.
     */
    public static final int BIND_TREAT_LIKE_VISIBLE_FOREGROUND_SERVICE = 268435456;
    private final static boolean DEBUG = false;
    private final static String TAG = "lyra-" + "StaticConfigServiceConnector";
    /**
     * Created once and shared by every connector. It is volatile so that the double-checked
     * creation in getServiceThread publishes the started thread.
     */
    @Nullable
    private static volatile HandlerThread sServiceThread = null;

    @NonNull
    private final ComponentKey mComponentKey;
    /**
     * Default of 10000 ms, or 10 s. StaticConfigServiceManager sets it to 0 for keep-alive
     * connectors.
     */
    private long mAutoDisconnectTimeoutMs = 10000L;
    @Nullable
    private Listener mListener;

    @Override
    public IStaticConfigService binderAsInterface(@NonNull IBinder service) {
        return IStaticConfigService.Stub.asInterface(service);
    }

    /**
     * The intent sets both the component and the package, so it can only resolve to that app's
     * component.
     */
    private StaticConfigServiceConnector(@NonNull Context context, @NonNull ComponentKey componentKey) {
        super(
                context,
                new Intent().setAction("com.xiaomi.continuity.action.STATIC_CONFIG_ACTION")
                        .setComponent(componentKey.componentName)
                        .setPackage(componentKey.componentName.getPackageName()),
                BIND_TREAT_LIKE_VISIBLE_FOREGROUND_SERVICE | Context.BIND_IMPORTANT,
                null
        );

        mComponentKey = componentKey;
    }

    /**
     * The second null check runs under the class lock, so only one thread is created and started
     * even when several connectors race here.
     */
    @NonNull
    private static HandlerThread getServiceThread() {
        if (sServiceThread == null) {
            synchronized (StaticConfigServiceConnector.class) {
                if (sServiceThread == null) {
                    HandlerThread thread = new HandlerThread("Handler-" + StaticConfigServiceConnector.class.getSimpleName(), Process.THREAD_PRIORITY_DEFAULT);
                    thread.start();
                    sServiceThread = thread;
                }
            }
        }
        return sServiceThread;
    }

    @NonNull
    public static StaticConfigServiceConnector newInstance(@NonNull Context context, @NonNull ComponentKey componentKey) {
        return new StaticConfigServiceConnector(context, componentKey);
    }

    /**
     * The listener runs after the base class has handled the death, and only if one was set.
     */
    @Override
    public void binderDied() {
        super.binderDied();

        if (mListener != null) {
            mListener.onBindingDied(mComponentKey);
        }
    }

    @Override
    public long getAutoDisconnectTimeoutMs() {
        return mAutoDisconnectTimeoutMs;
    }

    @NonNull
    @Override
    public Handler getJobHandler() {
        // Each call wraps the same shared looper, so jobs from every connector run one at a time
        // on that single thread.
        return new Handler(getServiceThread().getLooper());
    }

    /**
     * Any exception from onNotify, remote ones included, is caught and printed, so a failing call
     * does not propagate out of the job.
     */
    public void notify(Intent intent) {
        post(iStaticConfigService -> {
            try {
                iStaticConfigService.onNotify(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onBindingDied(@NonNull ComponentName name) {
        super.onBindingDied(name);
    }

    public void postUnbind() {
        // Unbinding is queued as a job rather than done directly, so it runs on the job thread.
        post((proxy) -> unbind());
    }

    public void setAutoDisconnectTimeoutMs(long autoDisconnectTimeoutMs) {
        mAutoDisconnectTimeoutMs = autoDisconnectTimeoutMs;
    }

    /**
     * Replaces any previous listener. Passing null stops death notifications.
     */
    public void setListener(@Nullable Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onBindingDied(@NonNull ComponentKey componentKey);
    }
}
