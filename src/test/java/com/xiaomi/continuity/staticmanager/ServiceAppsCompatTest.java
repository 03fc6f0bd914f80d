package com.xiaomi.continuity.staticmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.xiaomi.continuity.networking.service.NetworkingService;
import com.xiaomi.continuity.staticmanager.staticdisc.DiscStaticConfigProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceAppsCompatTest {

    private static final String PKG = "com.example.staticapp";
    private static final String ACTION = "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION";

    // An app whose guarded service declares the static-config action is found on start
    // and keeps NetworkingService in the foreground; once the app is removed that ends.
    @Test
    public void staticallyConfiguredAppKeepsNetworkingInForegroundUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        installStaticApp(app, PKG, "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE", true);
        ServiceAppsCompat compat = new ServiceAppsCompat(app);
        compat.addStaticConfig(DiscStaticConfigProcess.getInstance(app));

        compat.start();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NetworkingService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isForegroundService", false));

        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageRemoved(PKG);
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(NetworkingService.class.getName(), stop.getComponent().getClassName());
        assertFalse(stop.getBooleanExtra("isForegroundService", true));
    }

    // A service not guarded by the listener permission, or in a package without
    // BIND_CONTINUITY_SERVICE, is skipped: nothing is registered and networking is not started.
    @Test
    public void appsMissingARequiredPermissionAreSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        installStaticApp(app, "com.example.unguarded", null, true);
        installStaticApp(app, "com.example.ungranted",
                "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE", false);
        ServiceAppsCompat compat = new ServiceAppsCompat(app);
        compat.addStaticConfig(DiscStaticConfigProcess.getInstance(app));

        compat.start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    // An app the user has disabled in settings counts as disabled: it is not registered and
    // networking is not moved to the foreground for it.
    @Test
    public void appDisabledByUserIsNotRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        installStaticApp(app, "com.example.userdisabled",
                "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE", true);
        app.getPackageManager().setApplicationEnabledSetting("com.example.userdisabled",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        ServiceAppsCompat compat = new ServiceAppsCompat(app);
        compat.addStaticConfig(DiscStaticConfigProcess.getInstance(app));

        compat.start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void installStaticApp(Application app, String name, String servicePermission,
            boolean granted) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = name;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = name;
        pkg.requestedPermissions = new String[] {"com.xiaomi.permission.BIND_CONTINUITY_SERVICE"};
        pkg.requestedPermissionsFlags = new int[] {granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0};
        ServiceInfo service = new ServiceInfo();
        service.packageName = name;
        service.name = name + ".ConfigService";
        service.permission = servicePermission;
        service.applicationInfo = pkg.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(name, service.name), new IntentFilter(ACTION));
    }
}
