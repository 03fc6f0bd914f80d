package com.xiaomi.continuity.staticmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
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

    // Job 28: an app whose guarded service declares the static-config action is found on start
    // and keeps NetworkingService in the foreground; once the app is removed that ends.
    @Test
    public void staticallyConfiguredAppKeepsNetworkingInForegroundUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        installStaticApp(app);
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

    private static void installStaticApp(Application app) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PKG;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PKG;
        pkg.requestedPermissions = new String[] {"com.xiaomi.permission.BIND_CONTINUITY_SERVICE"};
        pkg.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        ServiceInfo service = new ServiceInfo();
        service.packageName = PKG;
        service.name = PKG + ".ConfigService";
        service.permission = "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE";
        service.applicationInfo = pkg.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                new ComponentName(PKG, service.name), new IntentFilter(ACTION));
    }
}
