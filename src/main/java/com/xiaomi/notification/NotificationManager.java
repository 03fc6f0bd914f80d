package com.xiaomi.notification;

import android.content.Context;

import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.util.HashMap;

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

    // Like the two above, left without a body where the feature is off (getInstance gives null).
    public void bindService(Context context) {
    }

    public void unbindService(Context context) {
    }

    /** No devices where the feature is off; LyraNotificationListenerService then returns. */
    public HashMap<String, TrustedDeviceInfo> getDeviceInfo() {
        return null;
    }
}
