/*
 * Bind and unbind requests are handled on the given looper, with connection status kept in static
 * fields of RuntimeProxyJni. initialized holds the result of bindService, connectState counts
 * retries after a bind throws, reconnectPending marks a bind that went through, and runtimeService
 * is cleared on unbind. When a bind attempt throws, message 1 is posted again to mainHandler after
 * two seconds.
 */
package service.bind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.idm.cppsdk.RuntimeProxyJni;

// what == 1 binds to the connect service, retrying on failure; what == 2 unbinds from it.
public final class ServiceBindHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what == 1) {
            Context context = RuntimeProxyJni.context;
            Log.i("IDM-RuntimeProxyJni", "bindService enter...");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.xiaomi.mi_connect_service", "com.xiaomi.mi_connect_service.MiConnectService"));
            intent.setAction("com.xiaomi.mi_connect_service.MiCpp2CppBinder");
            try {
                try {
                    // startService comes before the bind, and an IllegalStateException is only
                    // logged, so the bind is still tried.
                    RuntimeProxyJni.context.startService(intent);
                } catch (IllegalStateException e) {
                    Log.e("IDM-RuntimeProxyJni", "startService error", e);
                }
                boolean bindService = RuntimeProxyJni.context.bindService(intent, RuntimeProxyJni.serviceConnection, Context.BIND_AUTO_CREATE);
                RuntimeProxyJni.initialized = bindService;
                // A false return from bindService is reported as a disconnect right away and is
                // not retried; only a thrown exception reaches the retry path.
                if (!bindService) {
                    Log.e("IDM-RuntimeProxyJni", "onBinderDisconnected callback... mHasBound=" + RuntimeProxyJni.initialized);
                    RuntimeProxyJni.onBinderDisconnected();
                    Log.i("IDM-RuntimeProxyJni", "bindService exit...");
                } else {
                    Log.i("IDM-RuntimeProxyJni", "Service has Bind: " + RuntimeProxyJni.initialized);
                    RuntimeProxyJni.reconnectPending = true;
                    // After a successful bind the retry count goes back to zero, so a later
                    // failure starts counting from scratch.
                    RuntimeProxyJni.connectState = 0;
                    Log.i("IDM-RuntimeProxyJni", "bindService exit..." + RuntimeProxyJni.reconnectPending);
                }
            } catch (Exception e) {
                Log.e("IDM-RuntimeProxyJni", "onBinderDisconnected callback... mHasBound=" + RuntimeProxyJni.initialized + ", mRetryCountForBinding=" + RuntimeProxyJni.connectState, e);
                // Example: starting from 0, each thrown bind adds one. Failures 1 to 60 each retry
                // after 2000 ms, about two minutes in all, and the 61st gives up through
                // onBinderDisconnected.
                int retryCount = RuntimeProxyJni.connectState + 1;
                RuntimeProxyJni.connectState = retryCount;
                if (retryCount > 60) {
                    RuntimeProxyJni.onBinderDisconnected();
                } else {
                    RuntimeProxyJni.mainHandler.sendEmptyMessageDelayed(1, 2000L);
                }
                Log.i("IDM-RuntimeProxyJni", "bindService exit...");
            }
        } else if (what == 2) {
            Context context = RuntimeProxyJni.context;
            Log.i("IDM-RuntimeProxyJni", "unbindService enter...");
            RuntimeProxyJni.reconnectPending = false;
            RuntimeProxyJni.connectState = 0;
            // Dropping any queued message 1 keeps a pending retry from binding again after the
            // unbind.
            RuntimeProxyJni.mainHandler.removeMessages(1);
            try {
                // The callback is unregistered before the reference is cleared, and errors are
                // only logged, so the unbind still goes ahead.
                if (RuntimeProxyJni.runtimeService != null) {
                    RuntimeProxyJni.runtimeService.registerCallback(null);
                }
            } catch (RemoteException e) {
                Log.e("IDM-RuntimeProxyJni", "unbindService error", e);
            } catch (Exception e) {
                Log.e("IDM-RuntimeProxyJni", "unbindService error", e);
            }
            RuntimeProxyJni.runtimeService = null;
            try {
                // unbindService is called only when the earlier bindService returned true.
                if (RuntimeProxyJni.initialized) {
                    RuntimeProxyJni.context.unbindService(RuntimeProxyJni.serviceConnection);
                }
            } catch (Exception e) {
                Log.e("IDM-RuntimeProxyJni", "unbindService error", e);
            }
            // This is reset even when unbindService threw.
            RuntimeProxyJni.initialized = false;
            Log.i("IDM-RuntimeProxyJni", "unbindService exit...");
        }
    }

    public ServiceBindHandler(Looper looper) {
        super(looper);
    }
}
