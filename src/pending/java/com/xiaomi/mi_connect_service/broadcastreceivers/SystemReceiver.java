/*
 * Broadcast receiver for two actions. When Wi-Fi reports the enabled state, it calls
 * WifiGovernorCommon.getP2pValidMac. When the clause-agreed action arrives, it stores
 * clause_agreed in the miconnect_config preferences and then tells the optional
 * ClauseAgreedListener. Any other action is ignored.
 */
package com.xiaomi.mi_connect_service.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;

import app.ble3.Logger2;

public class SystemReceiver extends BroadcastReceiver {
    public static final String ACTION_CLAUSE_AGREED = "com.miui.clause_agreed";
    public static final String TAG = "SystemReceiver";
    public ClauseAgreedListener listener;

    public SystemReceiver(ClauseAgreedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(TAG, "---onReceive---");
        String action = intent.getAction();
        Logger2.verbose(TAG, "---onReceive---: " + action);

        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // If the extra is missing, the default 0 equals WIFI_STATE_DISABLING, so it is
                // never taken as enabled.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Logger2.debug(TAG, "wifi state = " + state);
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    WifiGovernorCommon.getP2pValidMac();
                }
                break;
            case ACTION_CLAUSE_AGREED:
                SharedPreferences preferences = context.getSharedPreferences("miconnect_config", Context.MODE_PRIVATE);
                // The flag is stored as the string "true", not a boolean, so readers must use
                // getString. apply() commits in the background, so the listener can run before the
                // value reaches disk.
                preferences.edit().putString("clause_agreed", String.valueOf(true)).apply();
                if (listener != null) {
                    listener.onClauseAgreed();
                }
                break;
            default:
                break;
        }
    }

    public interface ClauseAgreedListener {
        void onClauseAgreed();
    }
}
