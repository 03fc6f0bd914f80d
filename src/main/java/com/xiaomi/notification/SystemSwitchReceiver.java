/*
 * Reacts to four broadcast actions by binding or unbinding the cross-device notification service
 * through NotificationManager. Both "on" actions read secure-settings switches and bind only when
 * all the required ones are on, and unbind otherwise. The "off" and privacy-revoke actions unbind
 * without reading any settings. Any other action is only logged.
 */
package com.xiaomi.notification;

import app.ble3.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * 对系统开关广播的监听
 * 根据系统的开关状态，进行通知服务的绑定，解绑
 */

public class SystemSwitchReceiver extends BroadcastReceiver {

    public static final String TAG = "SystemSwitchReceiver";
    public static final String PROVISION_COMPLETE = "android.provision.action.PROVISION_COMPLETE";
    public static final String ACTION_ALL_ON =
            "com.milink.service.connectivity.CONNECTION_SERVICE_CHANGED_ON";
    public static final String ACTION_ALL_OFF =
            "com.milink.service.connectivity.CONNECTION_SERVICE_CHANGED_OFF";
    public static final String PROVISION_REVOKE =
            "com.milink.service.interconnection.REVOKE_PRIVACY";

    private static final String CONNECTIVITY_STATE = "pref_key_connectivity_service_state";
    private static final String CROSS_NOTIFY_STATE =
            "pref_key_connectivity_share_notification_state";
    private static final String PRIVACY_STATE = "settings_key_interconnection_privacy_state";
    /**
     * Settings are compared against these values, and only 1 counts as on.
     */
    private static final int SWITCH_ON = 1;
    private static final int SWITCH_OFF = 0;

    /**
     * Bind and unbind both run on the main looper with the application context, which outlives
     * this receiver's context. Where the feature is off there is no manager, and nothing is done.
     */
    private void bindService(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = NotificationManager.getInstance();
                if (manager != null) {
                    manager.bindService(context.getApplicationContext());
                }
            }
        });
    }

    /**
     * Mirror of bindService. It posts to the main looper and does nothing when there is no
     * manager.
     */
    private void unbindService(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = NotificationManager.getInstance();
                if (manager != null) {
                    manager.unbindService(context.getApplicationContext());
                }
            }
        });
    }

    /**
     * A setting that was never written reads as 0. A missing switch therefore counts as off and
     * leads to an unbind.
     */
    private int getState(Context context, String state) {
        return Settings.Secure.getInt(context.getContentResolver(), state, SWITCH_OFF);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger2.warn(TAG, "Received null intent");
            return;
        }
        String action = intent.getAction();

        if (action == null) {
            Logger2.warn(TAG, "Received intent with null action");
            return;
        }

        Logger2.info(TAG, "onReceive broadcast, action is " + action);
        int cNotifyState;
        int privaState;
        int connectState;

        switch (action) {
            // Needs the privacy and cross-notify switches. For example, privacy 1 with
            // cross-notify 0 fails the check and unbinds.
            case ACTION_ALL_ON:
                privaState = getState(context, PRIVACY_STATE);
                cNotifyState = getState(context, CROSS_NOTIFY_STATE);
                if ((privaState == SWITCH_ON) && (cNotifyState == SWITCH_ON)) {
                    bindService(context);
                } else {
                    unbindService(context);
                }
                break;
            // Also requires the connectivity switch, so all three must read 1 before binding.
            case PROVISION_COMPLETE:
                privaState = getState(context, PRIVACY_STATE);
                cNotifyState = getState(context, CROSS_NOTIFY_STATE);
                connectState = getState(context, CONNECTIVITY_STATE);
                if ((privaState == SWITCH_ON) && (cNotifyState == SWITCH_ON)
                        && (connectState == SWITCH_ON)) {
                    bindService(context);
                } else {
                    unbindService(context);
                }
                break;
            // Unbinds without reading any setting.
            case ACTION_ALL_OFF:
                unbindService(context);
                Logger2.debug(TAG, "Connectivity close, cross notify cancel!");
                break;
            case PROVISION_REVOKE:
                unbindService(context);
                Logger2.debug(TAG, "Privacy revoke, cross notify cancel!");
                break;
            // An unknown action is only logged, and the binding state is left unchanged.
            default:
                Logger2.warn(TAG, "unexpected action = " + action);
                break;
        }
    }
}
