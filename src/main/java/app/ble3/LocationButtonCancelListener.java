/*
 * Handles the negative button of the location dialog. It unregisters the helper's location-mode
 * receiver and clears that field so a later request can register a new one. Then it notifies the
 * callback through onReleased.
 */
package app.ble3;

import android.content.DialogInterface;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;

public final class LocationButtonCancelListener implements DialogInterface.OnClickListener {
    public final LocationDialogTask dialogTask;
    public final LocationHelper.LocationCallback callback;

    public LocationButtonCancelListener(LocationDialogTask task, LocationHelper.LocationCallback cb) {
        dialogTask = task;
        callback = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Throws NullPointerException if dialogTask is null, before any other work.
        dialogTask.getClass();
        Logger2.info("LocationHelper", "cancel");
        LocationHelper helper = dialogTask.helper;
        if (helper.receiver != null) {
            MyApplication.getContext().unregisterReceiver(helper.receiver);
            // Clearing the field stops a later second unregister of the same receiver, which
            // Android rejects with IllegalArgumentException.
            helper.receiver = null;
        }

        if (callback != null) {
            ((WifiGovernorReleaser) callback).onReleased();
        }
    }
}
