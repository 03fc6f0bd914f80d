/*
 * Watches for the system location mode to change after the prompt is shown. When the broadcast
 * reports location enabled, it sets the governor's locationReady flag, wakes threads waiting on
 * that object, and dismisses the prompt. In every case that gets past the sticky-broadcast check,
 * it then unregisters itself through the shared LocationHelper, so each registration acts on one
 * change.
 */
package app.ble3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorReleaser;

public final class LocationModeReceiver extends BroadcastReceiver {
    public final LocationHelper helper;
    public final LocationHelper.LocationCallback callback;

    public LocationModeReceiver(LocationHelper helper, WifiGovernorReleaser callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ignores a sticky value replayed at registration, since it would describe the state from
        // before the prompt.
        if (isInitialStickyBroadcast()) {
            return;
        }
        String action = intent == null ? null : intent.getAction();
        Logger2.info("LocationHelper", "open location, onReceive " + action);

        boolean locationEnabled = false;
        if ("android.location.MODE_CHANGED".equals(action)) {
            // A missing extra defaults to false, so such an intent is treated as location still
            // off.
            locationEnabled = intent.getBooleanExtra("android.location.extra.LOCATION_ENABLED", false);
            Logger2.info("LocationHelper", StringAppendHelper.appendBoolean(
                    "open location onReceive-> locationEnable:", locationEnabled));
        }

        if (locationEnabled) {
            LocationHelper.LocationCallback cb = callback;
            if (cb != null) {
                WifiGovernorReleaser impl = (WifiGovernorReleaser) cb;
                // The flag is set before notifyAll so a woken waiter that re-checks it sees true.
                // notifyAll must hold the object's monitor or it throws
                // IllegalMonitorStateException.
                impl.governor.locationReady.set(true);
                synchronized (impl.governor.locationReady) {
                    impl.governor.locationReady.notifyAll();
                }
                miuix.appcompat.app.AlertDialog dialog = helper.dialog;
                if (dialog != null) {
                    // Dismissing runs LocationDismissListener, which clears helper.dialog. The
                    // cancel listener does not fire on a dismiss, so onReleased is not called on
                    // this path.
                    dialog.dismiss();
                }
            }
        }

        // This also runs when location stayed off, so catching a further change needs a new
        // requestLocationEnable.
        if (helper.receiver != null) {
            MyApplication.getContext().unregisterReceiver(helper.receiver);
            helper.receiver = null;
        }
    }
}
