/*
 * Sets up the app differently per process: a process whose name contains ":idm" initializes
 * MyApplication, while every other process starts notification listening. Termination is forwarded
 * to MyApplication.
 */
package com.xiaomi.continuity;

import android.app.Application;
import android.util.Log;

import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.notification.NotificationManager;

import app.ble3.Logger2;

public class LiteContinuityApplication extends BaseApplication {
    private static final String TAG = "LiteContinuityApplication";

    private void loadNotification() {
        if (NotificationManager.isFeatureSupported()) {
            // Listening starts 50 ms later on the shared background handler instead of inside
            // onCreate, and only when the notification feature is supported.
            BackgroundHandler.getInstance().postDelayed(() -> {
                Logger2.init(getApplicationContext(), "", "proxy_");
                NotificationManager.getInstance().startNotificationListen(LiteContinuityApplication.this);
            }, 50L);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = Application.getProcessName();
        if (!processName.contains(":idm")) {
            loadNotification();
        } else {
            MyApplication.init(this);
            Log.d(TAG, "onCreate started");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MyApplication.onTerminate();
    }
}
