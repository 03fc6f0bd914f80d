/*
 * Extends ServiceConnector.Impl for an app's static-config service. It supplies how the raw binder
 * becomes the service interface, the auto-disconnect timeout, and the handler that jobs are
 * dispatched on.
 */
package app.config2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import android.os.Process;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.infra.ServiceConnector;
import com.xiaomi.mi_connect_service.IIDMStaticConfigService;

import java.util.function.Function;

public final class StaticConfigServiceConnector2 extends ServiceConnector.Impl<IIDMStaticConfigService> {
    /**
     * One thread is shared by every connector in the process; it is created lazily on first use.
     */
    @Nullable
    public static volatile HandlerThread handlerThread;

    public StaticConfigServiceConnector2(Context context, Intent intent, int workFlags, Function checkFunc) {
        super(context, intent, workFlags, checkFunc);
    }

    @Override
    public final IIDMStaticConfigService binderAsInterface(@NonNull IBinder binder) {
        IIDMStaticConfigService service = null;
        if (binder != null) {
            IInterface iin = binder.queryLocalInterface("com.xiaomi.mi_connect_service.IIDMStaticConfigService");
            if (iin != null && iin instanceof IIDMStaticConfigService) {
                service = (IIDMStaticConfigService)iin;
            } else {
                IIDMStaticConfigService.Stub.Proxy proxy = new IIDMStaticConfigService.Stub.Proxy();
                proxy.remote = binder;
                service = proxy;
            }
        }

        return service;
    }

    @Override
    public final long getAutoDisconnectTimeoutMs() {
        // Ten seconds, given to the base class as the auto-disconnect timeout.
        return 10000L;
    }

    @Override
    public final void onBindingDied(@NonNull ComponentName name) {
        super.onBindingDied(name);
    }

    @Override
    public final void binderDied() {
        super.binderDied();
    }

    /**
     * The HandlerThread is started lazily with double-checked locking, and the volatile field
     * makes the started thread visible to other callers. Each call returns a new Handler, but
     * every one of them posts to the same looper, so jobs from all connectors run serially on that
     * one thread.
     */
    @Override
    @NonNull
    public final Handler getJobHandler() {
        if (handlerThread == null) {
            synchronized(StaticConfigServiceConnector2.class) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("Handler-StaticConfigServiceConnector", Process.THREAD_PRIORITY_DEFAULT);
                    handlerThread.start();
                }
            }
        }

        // getLooper waits until the freshly started thread has prepared its looper.
        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }
}
