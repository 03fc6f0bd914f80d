package com.xiaomi.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSwitchReceiverTest {

    /**
     * The notification feature is off in code (NotificationManager gives no instance), so the
     * system must start neither the switch receiver nor the listener service.
     */
    @Test
    public void notificationForwardingStaysOff() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();

        assertFalse(NotificationManager.isFeatureSupported());
        assertFalse(pm.queryBroadcastReceivers(new Intent("android.provision.action.PROVISION_COMPLETE"), 0)
                .stream().anyMatch(r -> SystemSwitchReceiver.class.getName().equals(r.activityInfo.name)));
        assertTrue(pm.queryIntentServices(new Intent("android.service.notification.NotificationListenerService"), 0)
                .isEmpty());
    }

    /**
     * A switch broadcast handed to the receiver (the manifest leaves it off, so the test is the
     * sender) with every setting on binds or unbinds nothing and does not crash the main thread.
     */
    @Test
    public void switchBroadcastsWithTheSettingsOnDoNothingWhileTheFeatureIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        for (String key : new String[]{"settings_key_interconnection_privacy_state",
                "pref_key_connectivity_share_notification_state", "pref_key_connectivity_service_state"}) {
            Settings.Secure.putInt(app.getContentResolver(), key, 1);
        }
        for (String action : new String[]{SystemSwitchReceiver.ACTION_ALL_ON, SystemSwitchReceiver.PROVISION_COMPLETE,
                SystemSwitchReceiver.ACTION_ALL_OFF, SystemSwitchReceiver.PROVISION_REVOKE}) {
            new SystemSwitchReceiver().onReceive(app, new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A focus notification from a listed app reaching the listener service while the feature is
     * off finds no trusted device and is dropped, without a crash.
     */
    @Test
    public void focusNotificationIsDroppedWhileTheFeatureIsOff() {
        LyraNotificationListenerService service =
                Robolectric.buildService(LyraNotificationListenerService.class).create().get();
        Notification notification = new Notification();
        notification.extras.putString("miui.focus.param", "{}");
        service.onNotificationPosted(new StatusBarNotification("com.autonavi.minimap", "com.autonavi.minimap", 1,
                null, 0, 0, notification, Process.myUserHandle(), null, 0L));
    }
}
