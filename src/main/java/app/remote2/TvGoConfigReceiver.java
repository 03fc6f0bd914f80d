/*
 * Receives the "wifi_p2p_config_changed" broadcast for its controller and acts on the "action"
 * extra. A missing or empty action is treated as "change", which passes the "freq" extra (0 when
 * absent) to refreshFrequency. "remove" tears the group down and recreates it only when the
 * enterprise-mode property is true. Any other action is ignored.
 */
package app.remote2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;
import com.ixleria.wifi.aware.StringAppendHelper;

/**
 * BroadcastReceiver updating the wifi p2p channel or removing the TV GO
 * when the wifi p2p config changes.
 */
public final class TvGoConfigReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "LocalAppServer";

    public final LocalAppServer.TvGoConfigReceiverController controller;

    public TvGoConfigReceiver(LocalAppServer.TvGoConfigReceiverController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other intents reaching this receiver are ignored.
        if (!"wifi_p2p_config_changed".equals(action)) {
            return;
        }
        action = intent.getStringExtra("action");
        Logger2.i(LOG_TAG,
            "tvGoConfigBroadcastReceiver: action: " + action);

        if (TextUtils.isEmpty(action)) {
            action = "change";
        }

        switch (action) {
            case "change":
                int freq = intent.getIntExtra("freq", 0);
                controller.refreshFrequency(freq);
                break;
            case "remove":
                controller.appServer.removeP2pGo("server");
                Logger2.i(LOG_TAG, "tvGoConfigBroadcastReceiver: Trying to recover TVGO");

                // The property defaults to false, so the group is recreated only when it is
                // explicitly set.
                boolean isEnterpriseEditionTV = SystemPropertyUtil.getBoolean(
                    "ro.product.enterprisemode", false);
                Logger2.e("WifiGovernor: Common",
                    StringAppendHelper.appendBoolean(
                        "isEnterpriseEditionTV: ", isEnterpriseEditionTV));

                if (isEnterpriseEditionTV) {
                    // re-create the p2p group to reactivate p2p
                    controller.appServer.createP2pGroup();
                }
                break;
        }
    }
}
