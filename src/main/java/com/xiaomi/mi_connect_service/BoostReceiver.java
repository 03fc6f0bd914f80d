/*
 * Starts MiConnectService in response to broadcasts. onReceive first drops broadcasts on watches,
 * null intents and empty actions. It then decides per action whether to start: boot completion
 * waits for device provisioning where a provisioning guide exists, the bring-up action sets
 * bringUpPending, and provision completion starts directly. startIdmService starts the service
 * once per receiver instance, unless bringUpPending asks for another start.
 */
package com.xiaomi.mi_connect_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.UserIdUtils;
import util.DeviceUtil;

public class BoostReceiver extends BroadcastReceiver {
    private static final String TAG = "BoostReceiver";

    /**
     * Set only after startService returns; once true, later calls do nothing unless bringUpPending
     * is set.
     */
    public boolean serviceStarted = false;
    /**
     * Set by the bring-up action so that one more start is allowed even after serviceStarted is
     * true.
     */
    public boolean bringUpPending = false;

    public final void startIdmService(Context context) {
        // Start only once, unless an explicit bring-up request is pending
        if (context != null && (!this.serviceStarted || this.bringUpPending)) {
            try {
                Logger2.debug(TAG, "startIdmService start");
                // In the automotive dashboot case for user 0 this returns before the flags change,
                // so a later call can still try.
                if (DeviceConstants.isDashboot() && UserIdUtils.getCurrentUserId() == 0) {
                    Logger2.error(TAG, "automotive user0 no need startService when boot complete!");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, MiConnectService.class);
                context.startService(intent);
                // If startService throws, the catch logs the error and both flags keep their old
                // values.
                this.serviceStarted = true;
                if (this.bringUpPending) {
                    this.bringUpPending = false;
                }
                Logger2.debug(TAG, "startIdmService start end");
            } catch (Exception e) {
                Logger2.error(TAG, "startIdmService error : " + e);
            }
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(TAG, "BoostReceiver onReceive");
        if (DeviceConstants.isMiWatch()) {
            Logger2.debug(TAG, "DeviceUtil.isMiWatch()");
            return;
        }
        if (intent == null) {
            Logger2.error(TAG, "onReceive intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger2.error(TAG, "BoostReceiver bootActionType null");
            return;
        }
        // Whether startIdmService runs depends on ret; it starts as true and only the
        // unprovisioned boot check and unknown actions clear it.
        boolean ret = true;
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
                if (DeviceUtil.hasProvisionGuide()) {
                    // With a null context ret stays true, but startIdmService ignores a null
                    // context, so nothing starts.
                    if (context == null) {
                        Logger2.info(TAG, "isGuideFinish context null");
                        break;
                    } else {
                        // A missing setting also reads as 0, so boot before setup finishes leaves
                        // the start to the PROVISION_COMPLETE case.
                        int value = Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 0);
                        Logger2.debug(TAG, "isGuideProcess value : " + value);
                        if (value == 0) {
                            ret = false;
                            break;
                        }
                        break;
                    }
                } else {
                    Logger2.info(TAG, "ignore guide");
                    break;
                }
            case "com.xiaomi.mi_connect_service.BRING_UP_SERVICE":
                // Falls through into the PROVISION_COMPLETE case, so ret stays true and the start
                // runs with the pending flag set.
                this.bringUpPending = true;
            case "android.provision.action.PROVISION_COMPLETE":
                break;
            default:
                Logger2.error(TAG, "ignore other intent action broadcast : " + intent.getAction());
                ret = false;
        }
        if (ret) {
            startIdmService(context);
        }
    }
}
