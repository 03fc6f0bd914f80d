/*
 * Relays system broadcasts about added, removed and replaced packages to one fixed package as a
 * custom broadcast. register creates a receiver and subscribes it at runtime on the given Context.
 * onReceive copies the original action and the affected package name into a new intent, limits
 * delivery to the package held in PERMISSION_PACKAGE, and requires receivers to hold
 * PERMISSION_PACKAGE_CHANGE_LISTENER. Intents without data are dropped, and send failures are
 * logged and swallowed.
 */
package connstatus.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;

public final class PackageChangeReceiver extends BroadcastReceiver {
    private static final String ACTION_PACKAGE_CHANGE = "com.xiaomi.dist.pms.action.PACKAGE_CHANGE";
    private static final String KEY_ACTION = "pkgAction";
    private static final String KEY_NAME = "pkgName";
    private static final String PERMISSION_PACKAGE_CHANGE_LISTENER = "com.xiaomi.dist.permission.PACKAGE_CHANGE_LISTENER";
    private static final String TAG = "ConnStatus:PkgChangeReceiver";

    /**
     * Used as the target package passed to setPackage, not as a permission.
     */
    private static final String PERMISSION_PACKAGE = "com.milink.service";

    /**
     * Each call registers a separate receiver instance, and each registered instance relays every
     * matching broadcast.
     */
    public static void register(@NonNull Context c) {
        PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: URI as their data, and a filter with actions but no
        // data scheme does not match intents that have data, so this line is required.
        intentFilter.addDataScheme("package");
        c.registerReceiver(packageChangeReceiver, intentFilter);
        Log.i(TAG, "start listen package change");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        // Without a data URI there is no package name to forward, so the broadcast is dropped.
        if (intent == null || intent.getData() == null) {
            Log.w(TAG, "receive intent is null or intent.getData() is null");
            return;
        }
        Intent changeIntent = new Intent(ACTION_PACKAGE_CHANGE);
        changeIntent.setPackage(PERMISSION_PACKAGE);

        changeIntent.putExtra(KEY_ACTION, intent.getAction());
        // For data "package:com.example.app" the scheme-specific part is "com.example.app".
        changeIntent.putExtra(KEY_NAME, intent.getData().getSchemeSpecificPart());
        try {
            // Any exception from sending is caught and logged, so it does not escape onReceive.
            context.sendBroadcast(changeIntent, PERMISSION_PACKAGE_CHANGE_LISTENER);
        } catch (Exception e) {
            Log.e(TAG, "send package change broadcast failed", e);
        }
    }
}
