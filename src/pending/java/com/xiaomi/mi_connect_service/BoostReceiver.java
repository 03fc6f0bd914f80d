package com.xiaomi.mi_connect_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import util.DeviceUtil;
import util.LogUtil;
import util.UserUtil;

public class BoostReceiver extends BroadcastReceiver {
    private static final String TAG = "BoostReceiver";

    public boolean serviceStarted = false;
    public boolean bringUpPending = false;

    public final void startIdmService(Context context) {
        // Start only once, unless an explicit bring-up request is pending
        if (context != null && (!this.serviceStarted || this.bringUpPending)) {
            try {
                LogUtil.debug(TAG, "startIdmService start");
                // Returning here leaves serviceStarted false and any pending bring-up still set,
                // so a later broadcast tries again.
                if (DeviceUtil.isAutomotive() && UserUtil.getCurrentUserId() == 0) {
                    LogUtil.error(TAG, "automotive user0 no need startService when boot complete!");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, MiConnectService.class);
                context.startService(intent);
                // The flags change only after startService returns; if it throws, both keep their
                // values and the next broadcast retries.
                this.serviceStarted = true;
                if (this.bringUpPending) {
                    this.bringUpPending = false;
                }
                LogUtil.debug(TAG, "startIdmService start end");
            } catch (Exception e) {
                LogUtil.error(TAG, "startIdmService error : " + e);
            }
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug(TAG, "BoostReceiver onReceive");
        if (DeviceUtil.isMiWatch()) {
            LogUtil.debug(TAG, "DeviceUtil.isMiWatch()");
            return;
        }
        if (intent == null) {
            LogUtil.error(TAG, "onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            LogUtil.error(TAG, "BoostReceiver bootActionType null");
            return;
        }
        boolean ret = true;
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
                if (DeviceUtil.hasProvisionGuide()) {
                    // A null context still leaves ret true, and startIdmService then does nothing.
                    if (context == null) {
                        LogUtil.info(TAG, "isGuideFinish context null");
                        break;
                    } else {
                        // A missing setting reads as 0 and counts as not provisioned; the
                        // PROVISION_COMPLETE case starts the service later.
                        int value = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 0);
                        LogUtil.debug(TAG, "isGuideProcess value : " + value);
                        if (value == 0) {
                            ret = false;
                            break;
                        }
                        break;
                    }
                } else {
                    LogUtil.info(TAG, "ignore guide");
                    break;
                }
            case "com.xiaomi.mi_connect_service.BRING_UP_SERVICE":
                // Falls through on purpose to the break below, keeping ret true; the flag forces a
                // start even after an earlier one.
                this.bringUpPending = true;
            case "android.provision.action.PROVISION_COMPLETE":
                break;
            default:
                LogUtil.error(TAG, "ignore other intent action broadcast : " + intent.getAction());
                ret = false;
        }
        if (ret) {
            startIdmService(context);
        }
    }
}
