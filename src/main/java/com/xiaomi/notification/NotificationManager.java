package com.xiaomi.notification;

import android.content.Context;

public class NotificationManager {

    /**
     * Always false, and getInstance always returns null, so callers must check both.
     */
    public static boolean isFeatureSupported() {
        return false;
    }

    public static NotificationManager getInstance() {
        NotificationManager notificationManager;
        synchronized (NotificationManager.class) {
            notificationManager = null;
        }
        return notificationManager;
    }

    public void startNotificationListen(Context context) {
    }

    public void stopNotificationListen(Context context) {
    }
}
