/*
 * Adapts PermissionUtil.isPermissionMissing into a Predicate bound to one package and
 * PackageManager, so a stream filter keeps exactly the permissions that package lacks.
 */
package com.xiaomi.continuity.netbus.appinfo;

import android.content.pm.PackageManager;

import java.util.function.Predicate;

public final class PermissionCheckPredicate implements Predicate<String> {
    public final PackageManager packageManager;
    public final String packageName;

    public PermissionCheckPredicate(String packageName, PackageManager packageManager) {
        this.packageManager = packageManager;
        this.packageName = packageName;
    }

    /**
     * True means the permission is not granted, not that the check passed.
     */
    @Override
    public final boolean test(String permission) {
        return PermissionUtil.isPermissionMissing(
                this.packageManager, this.packageName, permission);
    }
}
