/*
 * Coordinates a single location-enable prompt. requestLocationEnable posts a LocationDialogTask to
 * handler and registers a LocationModeReceiver for location mode changes. The dialog listeners and
 * the receiver share this object's dialog and receiver fields and clear them when they finish. The
 * handler must be set before the first request.
 */
package app.ble3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;

public final class LocationHelper {
    public miuix.appcompat.app.AlertDialog dialog;
    public Handler handler;
    public BroadcastReceiver receiver;
    /**
     * True from posting the dialog task until it runs, which covers the gap while dialog is still
     * null or refers to a closed dialog. It is volatile because it is set by the caller and
     * cleared on the handler's thread.
     */
    private volatile boolean dialogPending;

    public interface LocationCallback {
        void onReleased();
    }

    public final void requestLocationEnable(WifiGovernorReleaser callback) {
        miuix.appcompat.app.AlertDialog current = dialog;
        // No new request while a dialog is showing or about to be shown. A dismissed or
        // never-created dialog allows one.
        if ((current == null || !current.isShowing()) && !dialogPending) {
            dialogPending = true;
            Logger2.info("LocationHelper", "open location start");
            final LocationDialogTask task = new LocationDialogTask(this, callback);
            handler.post(() -> {
                // Cleared just before run, so a later request is allowed again once this dialog
                // closes.
                dialogPending = false;
                task.run();
            });
            // A receiver left from an earlier request is reused and keeps that request's callback.
            // A new one, with this call's callback, is built only when the field is null.
            if (receiver == null) {
                receiver = new LocationModeReceiver(this, callback);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.location.MODE_CHANGED");
            // Newer SDKs require an explicit export flag when registering
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                MyApplication.getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                MyApplication.getContext().registerReceiver(receiver, filter);
            }
        }
    }
}
