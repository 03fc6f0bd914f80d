/*
 * Reacts to a broadcast by checking whether continuity or mishare state is active. If it is, it
 * enables the boot receiver component and brings networking up; otherwise it disables that
 * component and tears networking down. A null NetworkingService.getInstance() means the service is
 * not running, so it is started rather than initialized, and there is nothing to tear down.
 */
package com.xiaomi.continuity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.xiaomi.continuity.networking.service.NetworkingService;
import com.xiaomi.continuity.util.PermissionHelper;

public class StaticMiConnectChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "lyra-lite-StaticMiConnectChangedReceiver";

    private void disableBootReceiver(Context context) {
        ComponentName componentName = new ComponentName(context, "com.xiaomi.continuity.BootReceiver");
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // setting persists, so BootReceiver stays disabled until enableBootReceiver runs.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void enableBootReceiver(Context context) {
        ComponentName componentName = new ComponentName(context, "com.xiaomi.continuity.BootReceiver");
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        com.xiaomi.continuity.netbus.utils.Log.i(TAG, "onReceive:" + intent);
        if (PermissionHelper.isContinuityState(context) || PermissionHelper.isMishareState(context)) {
            enableBootReceiver(context);
            // Initialize directly if the service is running, otherwise start it in the foreground
            if (NetworkingService.getInstance() != null) {
                NetworkingService.getInstance().initNetworking();
            } else {
                Intent serviceIntent = new Intent(context, NetworkingService.class);
                serviceIntent.putExtra("isForegroundService", true);
                // A service started this way must call startForeground soon after it starts, or
                // the system stops it.
                context.startForegroundService(serviceIntent);
            }
        } else {
            // Either state alone keeps the features on; the boot receiver is disabled only when
            // both are off.
            disableBootReceiver(context);
            if (NetworkingService.getInstance() != null) {
                NetworkingService.getInstance().unInitNetworking();
            }
        }
    }
}
