package com.xiaomi.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
