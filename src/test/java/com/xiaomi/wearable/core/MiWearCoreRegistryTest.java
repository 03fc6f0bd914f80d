package com.xiaomi.wearable.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.xiaomi.continuity.miwear.MiwearLink;
import com.xiaomi.wearable.core.server.IMiWearCoreImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The watch core's device registry and state listeners, through the bound core binder. */
@RunWith(RobolectricTestRunner.class)
public class MiWearCoreRegistryTest {
    private static final String WATCH = "{\"address\":\"AA:BB:CC:DD:EE:01\",\"did\":\"w1\",\"type\":2}";

    private Application app;
    private IMiWearCore core;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MiwearLink.getInstance().init(app); // as ContinuityInitializer does at start
        callAs("com.mi.health");
        MiWearCoreService service = Robolectric.buildService(MiWearCoreService.class).create().get();
        core = ICoreInstance.Stub.asInterface(service.onBind(new Intent("com.xiaomi.mi_connect_service.MiWearCoreService")))
                .getMiWearCoreBinder();
        core.removeAllDeviceInfo();
    }

    private void callAs(String pkg) {
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), pkg);
    }

    // Only the health apps may register a watch; an entry with an empty address is refused; calls on
    // an unknown did do nothing; removing the current watch clears the current device.
    @Test
    public void registryRefusesOtherCallersInvalidAndUnknownDevices() throws Exception {
        callAs("com.example.other");
        core.addDeviceInfo(WATCH);
        callAs("com.mi.health");
        core.setCurrentDevice("w1", true);
        assertNull(core.getCurrentDevice());

        core.addDeviceInfo("{\"address\":\"\",\"did\":\"w2\",\"type\":2}");
        core.setCurrentDevice("w2", true);
        assertNull(core.getCurrentDevice());

        assertEquals(-1, core.openMassChannel("w-unknown"));
        assertFalse(core.isIdle("w-unknown"));

        core.addDeviceInfo(WATCH);
        callAs("com.example.other");
        core.setCurrentDevice("w1", true);
        assertNull(core.getCurrentDevice());
        callAs("com.mi.health");
        core.setCurrentDevice("w1", true);
        assertEquals("w1", core.getCurrentDevice().getDid());
        core.removeDeviceInfo("w1");
        assertNull(core.getCurrentDevice());
    }

    // An entry whose JSON has no address at all is refused like one with an empty address.
    @Test
    public void entryWithoutAddressIsRefused() throws Exception {
        core.addDeviceInfo("{\"did\":\"w4\",\"type\":2}");
        core.setCurrentDevice("w4", true);
        assertNull(core.getCurrentDevice());
    }

    // Device events reach a registered state listener until it is removed.
    @Test
    public void removedStateListenerGetsNoMoreEvents() throws Exception {
        List<String> found = new ArrayList<>();
        com.xiaomi.wearable.core.IDeviceStateListener listener = new com.xiaomi.wearable.core.IDeviceStateListener.Stub() {
            @Override public void onConnectFailure(String did, int errorCode, int step) { }
            @Override public void onConnectStart(String did) { }
            @Override public void onConnectSuccess(String did) { }
            @Override public void onDeviceFound(String did) { found.add(did); }
            @Override public void onDeviceLost(String did) { }
            @Override public void onDisconnect(String did) { }
        };
        core.addDeviceStateListener(listener);
        IMiWearCoreImpl.Companion.getInstance().onDeviceFound("w1");
        shadowOf(Looper.getMainLooper()).idle();

        core.removeDeviceStateListener(listener);
        IMiWearCoreImpl.Companion.getInstance().onDeviceFound("w3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("w1"), found);
    }
}
