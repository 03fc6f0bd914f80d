package com.xiaomi.wearable.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xiaomi.continuity.miwear.MiwearLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiWearCoreServiceTest {

    /** The health app registers a watch through the bound core and makes it the current device. */
    @Test
    public void registeredWatchBecomesTheCurrentDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiwearLink.getInstance().init(app); // as ContinuityInitializer does at start
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.mi.health");
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiWearCoreService"));
        IMiWearCore core = ICoreInstance.Stub.asInterface(binder).getMiWearCoreBinder();

        assertNull(core.getCurrentDevice());
        core.addDeviceInfo("{\"address\":\"AA:BB:CC:DD:EE:FF\",\"did\":\"watch-1\",\"type\":2,\"deviceName\":\"Watch\"}");
        core.setCurrentDevice("watch-1", true);

        DeviceInfo current = core.getCurrentDevice();
        assertEquals("watch-1", current.getDid());
        assertEquals("AA:BB:CC:DD:EE:FF", current.getAddress());
    }
}
