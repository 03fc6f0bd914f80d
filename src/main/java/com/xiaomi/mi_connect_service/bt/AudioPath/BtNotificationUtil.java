package com.xiaomi.mi_connect_service.bt.AudioPath;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.xiaomi.mi_connect_service.R;

/** Shows the current Bluetooth audio route (0 default, 1 phone, 2 A2DP, 3 HFP) in one notification. */
public final class BtNotificationUtil {
    /** Set once the route notification is shown; route 0 only refreshes a shown one. */
    public static volatile boolean notificationEnabled;
    private static final String CHANNEL = "audio_route";
    private static final int[] ROUTE_NAMES = {R.string.switch_audio_device_default,
            R.string.switch_audio_device_phone, R.string.switch_audio_device_bt_a2dp,
            R.string.switch_audio_device_bt_hfp};

    public static void updateRouteNotification(Context context, int route) {
        if (route < 0 || route >= ROUTE_NAMES.length || (route == 0 && !notificationEnabled)) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.switch_audio_dialog_title), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.switch_audio_notification_title))
                .setContentText(context.getString(ROUTE_NAMES[route]))
                .setOngoing(true)
                .build();
        manager.notify(CHANNEL, 0, notification);
        notificationEnabled = true;
    }
}
