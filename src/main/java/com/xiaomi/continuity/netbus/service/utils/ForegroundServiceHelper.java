/*
 * Puts a Service into the foreground under a fixed notification id and takes it out again. Each
 * startForeground call builds a fresh low-importance notification, first registering its channel
 * with NotificationManager, since Notification.Builder with a channel id posts to that channel.
 * Failures from the platform call are logged and rethrown, so callers still see them.
 */
package com.xiaomi.continuity.netbus.service.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.xiaomi.continuity.netbus.utils.Log;

public final class ForegroundServiceHelper {
    private static String TAG = "NetbusForegroundService";
    private static final String NOTIFICATION_CHANNEL_ID = "hide_foreground";
    private static final String NOTIFICATION_CHANNEL_NAME = "NetBus";
    private static final int NOTIFICATION_ID = 20055;

    private ForegroundServiceHelper() {
    }

    /**
     * Creating a channel whose id already exists does not make a duplicate; the existing channel
     * is kept and its name can be updated.
     */
    private static Notification buildNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_LOW);

        // Adding the created Notification Channel to the NotificationManager.
        notificationManager.createNotificationChannel(notificationChannel);
        return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(0)
                .setShowWhen(true)
                .build();
    }

    /**
     * The comment text is used only in the log line, and the two-argument startForeground is
     * called on every SDK level.
     */
    public static void startForeground(Service service, String comment) {
        int type = 0;
        // getForegroundServiceType exists only from Q on, so below Q the logged type stays 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            type = service.getForegroundServiceType();
        }
        Log.i(TAG, "startForeground: " + comment + " with type: " + type);
        try {
            service.startForeground(NOTIFICATION_ID, buildNotification(service));
        } catch (RuntimeException e) {
            Log.e(TAG, "startForeground for service fail. exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Passing true removes the notification along with the foreground state.
     */
    public static void stopForeground(Service service) {
        Log.i(TAG, "stopForeground");
        service.stopForeground(true);
    }
}
