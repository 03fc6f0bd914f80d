package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import androidx.startup.InitializationProvider;

import com.xiaomi.idm.IBinderCpp2CppCallback;
import com.xiaomi.idm.cppsdk.RuntimeProxyJni;
import com.xiaomi.mi_connect_service.proto.IDMSecurityManagerProto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The C++ SDK bridge, binder "com.xiaomi.idm.IBinderCpp2Cpp" handed out by MiConnectService. */
@RunWith(RobolectricTestRunner.class)
public class SdkProxyBridgeTest {
    private static final String BRIDGE_ACTION = "com.xiaomi.mi_connect_service.MiCpp2CppBinder";
    private Application app;
    private MiConnectService service;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        service = Robolectric.buildService(MiConnectService.class).create().get();
    }

    /** The SDK's bind request (ServiceBindHandler) reaches the bridge, which then carries runtime messages to it. */
    @Test
    public void sdkBindsTheBridgeAndHearsTheRuntime() {
        // the app's startup provider runs the C++ SDK's initializer (RuntimeProxyJni's context and bind handler)
        Robolectric.buildContentProvider(InitializationProvider.class).create("com.xiaomi.mi_connect_service.androidx-startup");
        IBinder bridge = service.onBind(new Intent(BRIDGE_ACTION));
        assertSame(SdkProxyService.instance, bridge);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), MiConnectService.class.getName()), bridge);

        RuntimeProxyJni.mainHandler.sendEmptyMessage(1); // the native SDK asks to bind
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeProxyJni.initialized);
        assertNotNull(RuntimeProxyJni.runtimeService);
        // the runtime's proxy for this pid (id 0 from the native stand-in) now reaches the SDK's callback
        assertEquals(0, SdkProxyManagerJni.sendToSdk(0, new byte[]{1}));

        RuntimeProxyJni.mainHandler.sendEmptyMessage(2); // and to unbind
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RuntimeProxyJni.initialized);
        assertNull(RuntimeProxyJni.runtimeService);
        assertEquals(-1, SdkProxyManagerJni.sendToSdk(0, new byte[]{1}));
    }

    private static void registerCallback(IBinder bridge, IBinder callback) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.idm.IBinderCpp2Cpp");
        data.writeStrongBinder(callback);
        bridge.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
    }

    /** A callback registered by binder hears the runtime's messages until a null one unregisters it. */
    @Test
    public void registeredCallbackHearsRuntimeMessagesUntilUnregistered() throws Exception {
        List<byte[]> heard = new CopyOnWriteArrayList<>();
        IBinderCpp2CppCallback.RuntimeCallbackStub callback = new IBinderCpp2CppCallback.RuntimeCallbackStub() {
            @Override
            public void onMessage(byte[] message) {
                heard.add(message);
            }
        };
        callback.attachInterface(callback, IBinderCpp2CppCallback.DESCRIPTOR);
        IBinder bridge = service.onBind(new Intent(BRIDGE_ACTION));

        assertEquals(-1, SdkProxyManagerJni.sendToSdk(0, new byte[]{1}));
        registerCallback(bridge, callback);
        assertEquals(0, SdkProxyManagerJni.sendToSdk(0, new byte[]{7, 8}));
        assertEquals(1, heard.size());
        assertArrayEquals(new byte[]{7, 8}, heard.get(0));

        registerCallback(bridge, null);
        assertEquals(-1, SdkProxyManagerJni.sendToSdk(0, new byte[]{9}));
        assertEquals(1, heard.size());
    }

    /** The runtime's permission questions refuse what cannot be read, and a caller without config. */
    @Test
    public void permissionChecksForTheRuntimeRefuseBadOrUnknownCallers() throws Exception {
        byte[] junk = {(byte) 0xff};
        assertTrue(IDMSecurityManagerProto.checkPermissionByBlockListResult.parseFrom(
                SdkProxyManagerJni.checkPermissionByBlockList(junk)).getIsBlock());
        assertFalse(SdkProxyManagerJni.checkRegisterClientId(junk));
        assertEquals(0, SdkProxyManagerJni.filterCommTypePermission(junk));

        int otherUid = 10433;
        shadowOf(app.getPackageManager()).setPackagesForUid(otherUid, "com.example.other");
        byte[] registrable = IDMSecurityManagerProto.checkServiceRegistrableParam.newBuilder().setClientId("other")
                .setType("svc").setUid(otherUid).setPid(Binder.getCallingPid()).build().toByteArray();
        ExecutorService runtimeThread = Executors.newSingleThreadExecutor(); // the config is read from Room
        try {
            assertFalse(runtimeThread.submit(() -> SdkProxyManagerJni.checkServiceRegistrable(registrable)).get());
            byte[] own = IDMSecurityManagerProto.checkServiceRegistrableParam.newBuilder().setClientId("own")
                    .setType("svc").setUid(Binder.getCallingUid()).setPid(Binder.getCallingPid()).build().toByteArray();
            assertTrue(runtimeThread.submit(() -> SdkProxyManagerJni.checkServiceRegistrable(own)).get());
        } finally {
            runtimeThread.shutdownNow();
        }
    }
}
