/*
 * Posts auto-cancelling notifications on a channel keyed by an integer id, registering that
 * channel on every call under a name from channelNames. A shared counter, bumped under the class
 * lock, gives successive posts distinct notification ids.
 */
package com.xiaomi.mi_connect_service.apps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;

public final class NotificationDeliver {
    public static volatile int channelIndex;
    /**
     * Only id 1 has a name; any other id makes String.valueOf produce the channel name "null".
     */
    public static final HashMap channelNames = new HashMap();

    public @interface ChannelId {
    }

    static {
        channelNames.put(Integer.valueOf(1), "Default");
    }

    /** Posts a notification (title, text) on the channel with the given id; each call gets a new notification id. */
    public static void sendNotification(Context context, String title, String text, @ChannelId int channelId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String channel = String.valueOf(channelId);
        // Creating a channel whose id already exists does not duplicate it, so repeating this on
        // each call is allowed.
        manager.createNotificationChannel(new NotificationChannel(channel,
                String.valueOf(channelNames.get(channelId)), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        int id;
        // The lock makes read-and-increment atomic; volatile alone would let two threads reuse one
        // id.
        synchronized (NotificationDeliver.class) {
            id = ++channelIndex;
        }
        manager.notify(id, notification);
    }
}
