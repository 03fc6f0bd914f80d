/*
 * Decodes an icon bitmap from resources on the thread that calls run, then posts the rest to
 * handler. On that thread the service creates a notification channel and an ongoing notification
 * that uses the bitmap as its large icon, and enters the foreground with it. Fields must be set
 * before run; if listener is null when the posted task runs, nothing is shown and the bitmap is
 * not recycled.
 */
package app.ble3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.R;

public final class NotificationStarter implements Runnable {
    public int iconResId;
    public IconDecodeListener listener;
    public Resources resources;
    public Handler handler;

    @Override
    public final void run() {
        // Decoding stays off the handler thread; decodeResource returns null if the resource
        // cannot be decoded, and null is then passed to setLargeIcon.
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, this.iconResId);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // The listener is read when the posted task runs, not when run() was called, so a
                // change in between is seen.
                IconDecodeListener currentListener = NotificationStarter.this.listener;
                if (currentListener != null) {
                    // Precondition: any non-null listener must be the service's
                    // NotificationIconListener, or this cast throws ClassCastException.
                    MiConnectService.NotificationIconListener serviceListener = (MiConnectService.NotificationIconListener) currentListener;
                    MiConnectService service = MiConnectService.instance;
                    MiConnectService miConnectService = serviceListener.service;

                    // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; creating a channel
                    // whose id already exists updates its name instead of failing.
                    NotificationChannel notificationChannel = new NotificationChannel("com.xiaomi.mi_connect_service", miConnectService.getString(R.string.notification_name), 3);
                    NotificationManager notificationManager = miConnectService.notificationManager;
                    notificationManager.createNotificationChannel(notificationChannel);
                    Context applicationContext = miConnectService.getApplicationContext();
                    Notification build = new Notification.Builder(applicationContext, "com.xiaomi.mi_connect_service")
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setContentTitle(miConnectService.getString(R.string.notification_name))
                            .setContentText(miConnectService.getString(R.string.notification_scanning))
                            .setSmallIcon(R.drawable.ic_laucher_small_icon)
                            .setLargeIcon(bitmap)
                            .setGroup("com.xiaomi.mi_connect_service.notification.group")
                            .build();
                    build.extras.putBoolean("miui.enableFloat", false);
                    build.extras.putBoolean("miui.enableKeyguard", false);
                    miConnectService.startForeground(-1756471901, build);
                    // Only a post that finds foregroundFlag false sets it and calls
                    // cancelForegroundNotification; later posts skip that call.
                    if (!miConnectService.foregroundFlag.get()) {
                        miConnectService.foregroundFlag.set(true);
                        miConnectService.cancelForegroundNotification();
                    }
                    // The bitmap is recycled only after the built notification has been handed to
                    // startForeground.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }
}
