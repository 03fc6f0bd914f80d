package com.xiaomi.continuity.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import app.ble3.Logger2;

/**
 * Apps extend this to receive proxied events. Binding succeeds only for the SERVICE_INTERFACE
 * action. Any other intent gets null, so no connection is made.
 */
public abstract class ProxyListenerService extends Service {

    public static final String SERVICE_INTERFACE = "com.xiaomi.continuity.ProxyListenerService";
    private static final String TAG = "ProxyService.ListenerService";
    private final Stub mRemote = new Stub();

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        if (Objects.equals(intent.getAction(), SERVICE_INTERFACE)) {
            return mRemote;
        }
        return null;
    }

    @MainThread
    public void onReceiveEvent(@NonNull Intent intent) {
        // do nothing.
    }

    public class Stub extends IProxyListenerService.Stub {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final ProxyListenerService mService = ProxyListenerService.this;

        private Stub() {}

        void applyReceiveEvent(Intent intent) {
            mService.onReceiveEvent(intent);
        }

        @Override
        public void onReceiveEvent(Intent intent) {
            Logger2.debug(TAG, "onReceiveEvent:" + intent.getAction());
            // The binder call comes in on a binder thread. Posting to the main queue
            // runs onReceiveEvent on the main thread, as its annotation requires, in the
            // order the events arrive.
            mMainHandler.post(() -> applyReceiveEvent(intent));
        }
    }
}
