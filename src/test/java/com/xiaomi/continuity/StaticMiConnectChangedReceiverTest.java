package com.xiaomi.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.continuity.networking.INetworkingManager;
import com.xiaomi.continuity.networking.service.NetworkingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticMiConnectChangedReceiverTest {

    // With the switch on the broadcast starts NetworkingService in the foreground and
    // enables the boot receiver; with it off the boot receiver is disabled again.
    @Test
    public void switchStartsNetworkingAndTogglesBootReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        Intent changed = new Intent("com.xiaomi.continuity.ENABLE_STATIC_MICONNECT_CHANGED");

        Settings.Secure.putInt(app.getContentResolver(), "pref_key_connectivity_service_state", 1);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NetworkingService.class.getName(), start.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(boot));

        NetworkingService service = Robolectric.buildService(NetworkingService.class, start)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(INetworkingManager.Stub.asInterface(service.onBind(start)));

        Settings.Secure.putInt(app.getContentResolver(), "pref_key_connectivity_service_state", 0);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(boot));
    }
}
