/*
 * Reacts to two system broadcasts and ignores all other actions. A Wi-Fi enabled state change only
 * produces log lines. The clause-agreed broadcast records agreement in shared preferences and,
 * when a callback is set, lets jobs run and marks tracking permission as granted.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import analytics.tracker.TrackerProvider;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.jobs.MiConnectJobService;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.miconnect.report.MiconnectReport;

import text.StringFormatter;

public final class SystemReceiver extends BroadcastReceiver {

    public ReceiverCallback callback;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger2.debug("SystemReceiver", "---onReceive---");
        String action = intent.getAction();
        Logger2.verbose("SystemReceiver", "---onReceive---: " + action);

        int type;
        // Switching on a String throws NullPointerException if the intent has no action.
        switch (action) {
            case "android.net.wifi.WIFI_STATE_CHANGED":
                // A missing extra reads as 0.
                type = intent.getIntExtra("wifi_state", 0);
                Logger2.debug("SystemReceiver", StringFormatter.format(type, "wifi state = "));
                if (type == WifiManager.WIFI_STATE_ENABLED) {
                    // Enabling Wi-Fi only logs that the p2p mac fetch feature is disabled; no
                    // other state changes.
                    Context governorContext = WifiGovernorCommon.context;
                    Logger2.error("WifiGovernor: Common", "idm fetch p2p mac feature is disabled");
                }
                break;

            case "com.miui.clause_agreed":
                SharedPreferences sharedPreference = context.getSharedPreferences("miconnect_config", Context.MODE_PRIVATE);
                // apply writes the preference asynchronously, and the stored flag is the string
                // "true", not a boolean.
                sharedPreference.edit().putString("clause_agreed", "true").apply();
                // Without a callback only the preference is saved, and the job and tracking flags
                // stay as they were.
                if (callback != null) {
                    MiConnectJobService.jobAllowed = true;
                    TrackerProvider tracker = MiconnectReport.reportImpl;
                    Logger2.error("MiconnectReport", "isTrackingPermissionGranted = " + true);
                    MiconnectReport.trackingPermissionGranted = true;
                }
                break;
        }
    }

    public interface ReceiverCallback {
    }
}
