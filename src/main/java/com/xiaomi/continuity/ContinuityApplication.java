/*
 * Application subclass that splits startup by process name. The process whose name contains ":idm"
 * runs MyApplication setup in onCreate and its teardown in onTerminate. Every other process only
 * schedules notification listening, and only when the notification feature reports that it is
 * supported.
 */
package com.xiaomi.continuity;

import android.app.Application;
import android.util.Log;

import app.ble3.Logger2;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.notification.NotificationManager;

public class ContinuityApplication extends BaseApplication {
    private static final String TAG = "ContinuityApplication";

    private void loadNotification() {
        if (NotificationManager.isFeatureSupported()) {
            // The 50 ms delay on the shared background handler runs logger and listener setup
            // after onCreate returns; the lambda passes this instance so the static initialize can
            // reach its context.
            BackgroundHandler.getInstance().postDelayed(() -> initialize(this), 50L);
        }
    }

    public static void initialize(ContinuityApplication app) {
        Logger2.init(app.getApplicationContext(), "", "proxy_");
        NotificationManager.getInstance().startNotificationListen(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String process = Application.getProcessName();

        if (process.contains(":idm")) {
            MyApplication.init(this);
            Log.d(TAG, "onCreate started");
        } else {
            loadNotification();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only the ":idm" process ran MyApplication.init, so only it has the setup to undo.
        if (Application.getProcessName().contains(":idm")) {
            MyApplication.onTerminate();
        }
    }
}
