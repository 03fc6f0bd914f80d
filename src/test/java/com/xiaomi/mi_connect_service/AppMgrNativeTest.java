package com.xiaomi.mi_connect_service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.continuity.proxy.ProxyListenerServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManager;
import com.xiaomi.continuity.proxy.ProxyServiceManagerService;
import com.xiaomi.idm.AppMgrNative;
import com.xiaomi.miconnect.cppnative.IAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the native runtime: the app manager the service hands to AppMgrNative.init carries a native app's
 * calls into the program, and the app's events come back to the native side with its callback pointer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppMgrNativeTest.NativeRuntime.class)
public class AppMgrNativeTest {

    /** Stand-in for the native side of AppMgrNative: keeps the advertising results handed to it. */
    @Implements(AppMgrNative.class)
    public static class NativeRuntime {
        static final List<String> results = new CopyOnWriteArrayList<>();

        @Implementation protected static void notifyAdvertisingResult(AppMgrNative instance, int appId, int result, long ptrToCallback) {
            results.add(appId + " " + result + " " + ptrToCallback);
        }
    }

    @Test
    public void aNativeAppAdvertisesThroughTheServiceAndHearsTheResult() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication());
        // the proxy service loads the apps' static configs, which advertising reads; its process-wide singletons
        // would still hold an earlier test's threads
        for (Class<?> c : new Class<?>[]{ProxyServiceManager.class, ProxyListenerServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
            ReflectionHelpers.setStaticField(c, "sServiceThread", null);
        }
        Robolectric.buildService(ProxyServiceManagerService.class).create();
        MiConnectService service = Robolectric.buildService(MiConnectService.class,
                new Intent("com.xiaomi.mi_connect_service.MiConnectService")).create().get();
        IAppManager manager = ReflectionHelpers.getField(AppMgrNative.getInstance(), "mAppManager");
        assertSame(service.appManagerStub, manager);
        int appId = 905;

        AppMgrNative.getInstance().registerApp(appId, 1, 42L);
        manager.startAdvertising(appId, new byte[]{1, 2, 3}, 64, 2, null, 0);
        service.executor.submit(() -> { }).get();
        assertTrue(service.getServerApp(appId).advertising);

        manager.stopAdvertising(appId);
        service.executor.submit(() -> { }).get();
        assertTrue(NativeRuntime.results.contains(appId + " " + ResultCode.STOP_ADVERTISING_SUCCESS.getCode() + " 42"));
        assertFalse(service.getServerApp(appId).advertising);
    }

    /** A native app's connection, begun through the app manager and finished by its result, is reported through OneTrack. */
    @Test
    public void aNativeAppsConnectionIsReportedThroughOneTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        // the user allows usage reports: the setting the application watches, and the clause broadcast
        Settings.Secure.putInt(app.getContentResolver(), "upload_log_pref", 1);
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("upload_log_pref"), null);
        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        shadowOf(Looper.getMainLooper()).idle();
        MiConnectService service = Robolectric.buildService(MiConnectService.class,
                new Intent("com.xiaomi.mi_connect_service.MiConnectService")).create().get();
        IAppManager manager = ReflectionHelpers.getField(AppMgrNative.getInstance(), "mAppManager");
        int appId = 906;

        AppMgrNative.getInstance().registerApp(appId, 2, 43L);
        manager.startDiscovery(appId, new byte[]{1}, 1, 2, 0, 0);
        service.executor.submit(() -> { }).get();
        manager.requestConnection(appId, 77, 0, 0, 1, 0, null, 0, null, 0, 0); // no server 77 was found
        service.executor.submit(() -> { }).get();

        assertTrue(ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(log -> log.msg.contains("userDaily")
                && log.msg.contains("appid=" + appId)));
        assertTrue(ShadowLog.getLogsForTag("OneTrack").stream().anyMatch(log -> log.msg.contains("idmBusiConnect")
                && log.msg.contains("conn_level=BASIC") && log.msg.contains("idm_errcode=" + ResultCode.ENDPOINT_ID_INVALID.getCode())));
    }
}
