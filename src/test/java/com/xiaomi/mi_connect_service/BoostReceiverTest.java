package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoostReceiverTest {

    private Intent broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootCompletedStartsMiConnectServiceOnceProvisioned() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 1);
        Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(MiConnectService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootBeforeProvisioningWaitsButBringUpStartsIt() {
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
        Intent started = broadcast("com.xiaomi.mi_connect_service.BRING_UP_SERVICE");
        assertEquals(MiConnectService.class.getName(), started.getComponent().getClassName());
    }
}
