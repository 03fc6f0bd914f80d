/*
 * Runs when the location dialog is cancelled rather than answered through a button. It does the
 * same cleanup as the negative button: unregister and clear the helper's receiver, then call
 * onReleased on the callback.
 */
package app.ble3;

import android.content.DialogInterface;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;

public final class LocationCancelListener implements DialogInterface.OnCancelListener {
    public final LocationDialogTask dialogTask;
    public final LocationHelper.LocationCallback callback;

    public LocationCancelListener(LocationDialogTask task, LocationHelper.LocationCallback cb) {
        dialogTask = task;
        callback = cb;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Throws NullPointerException if dialogTask is null, before the receiver is touched.
        dialogTask.getClass();
        Logger2.info("LocationHelper", "on cancel");
        LocationHelper helper = dialogTask.helper;
        if (helper.receiver != null) {
            MyApplication.getContext().unregisterReceiver(helper.receiver);
            // Nulling the field keeps the receiver from being unregistered twice and lets the next
            // requestLocationEnable create a new one.
            helper.receiver = null;
        }

        if (callback != null) {
            ((WifiGovernorReleaser) callback).onReleased();
        }
    }
}
