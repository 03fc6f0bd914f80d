/*
 * Narrows a requested bit mask of discovery, advertising or communication types to the bits the
 * calling package may use. Each filter maps the uid and pid to a package name and clears the bits
 * whose permissions are missing, through requireAllPermissions and requireAnyPermission. It then
 * applies the INTERNET check on bit 2 and, for the discovery and advertising masks, the NFC check
 * on bit 4. Finally it drops any bit that no check covers. Denials are logged and show up only as
 * a smaller mask.
 */
package casting.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.ble3.Logger2;

import app.ble3.PackageUtil2;

public final class PermissionChecker2 {
    /**
     * On API level S and above, bits 1, 64, 128 and 256 need BLUETOOTH_ADVERTISE and
     * BLUETOOTH_CONNECT. If any bit is lost, the whole check is redone from rawType with the
     * legacy permissions, so a bit survives when the package holds either permission set.
     */
    public static int filterAdvertiseType(Context context, int rawType, int uid, int pid) {
        String packageName = PackageUtil2.getPackageNameForUid(context, uid, pid);
        String method = "Start advertising";
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
            result = rawType;
            result = requireAllPermissions(context, packageName, result, 1, permsLegacy, method);
            result = requireAllPermissions(context, packageName, result, 64, permsLegacy, method);
            result = requireAllPermissions(context, packageName, result, 128, permsLegacy, method);
            result = requireAllPermissions(context, packageName, result, 256, permsLegacy, method);
        } else {
            String[] permsNew = {"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT"};
            result = rawType;
            result = requireAllPermissions(context, packageName, result, 1, permsNew, method);
            result = requireAllPermissions(context, packageName, result, 64, permsNew, method);
            result = requireAllPermissions(context, packageName, result, 128, permsNew, method);
            result = requireAllPermissions(context, packageName, result, 256, permsNew, method);
            // For example, rawType 65 without BLUETOOTH_ADVERTISE becomes 0 above, so legacy
            // BLUETOOTH plus BLUETOOTH_ADMIN decide bits 1 and 64 again.
            if (result != rawType) {
                String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
                // fall back to the legacy Bluetooth permissions, starting again from the requested type
                result = requireAllPermissions(context, packageName, rawType, 1, permsLegacy, method);
                result = requireAllPermissions(context, packageName, result, 64, permsLegacy, method);
                result = requireAllPermissions(context, packageName, result, 128, permsLegacy, method);
                result = requireAllPermissions(context, packageName, result, 256, permsLegacy, method);
            }
        }

        // Check Internet and NFC permissions
        result = checkInternetPermission(context, packageName, method, result);
        result = checkNfcPermission(context, uid, pid, result, method);

        // -456 is ~455, and 455 is 1|2|4|64|128|256, the bits checked above. For example, rawType
        // 8|1 with every permission granted returns 1.
        if ((-456 & result) != 0) {
            Logger2.error("MiConnectService", "Need to add permission verification for new disc type!");
            result &= 455;
        }

        return result;
    }

    /**
     * Bits 1 and 64 are checked together as mask 65: either bit triggers the check, and a denial
     * clears both. Bit 2 goes through INTERNET, and bits 4 and 8 through the Wi-Fi and network
     * permission list.
     */
    public static int filterCommType(Context context, int rawType, int uid, int pid) {
        String packageName = PackageUtil2.getPackageNameForUid(context, uid, pid);
        Logger2.debug("MiConnectService", "filterCommTypeOnPermission for " + packageName);

        String label = "Comm type";
        int result = rawType;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
            String[] permsLocation = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            result = requireAnyPermission(context, packageName, result, 65, permsLegacy, permsLocation, label);
        } else {
            String[] permsConnect = {"android.permission.BLUETOOTH_CONNECT"};
            String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
            String[] permsLocation = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            // On API level S and above, BLUETOOTH_CONNECT alone is enough. Without it, the legacy
            // check runs from the unfiltered value and needs both legacy permissions plus at least
            // one location permission.
            int filtered = requireAllPermissions(context, packageName, result, 65, permsConnect, label);
            if (filtered != result) {
                filtered = requireAnyPermission(context, packageName, result, 65, permsLegacy, permsLocation, label);
            }
            result = filtered;
        }

        result = checkInternetPermission(context, packageName, label, result);

        String[] permsWifiNetwork = {"android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE"};
        // Bits 4 and 8 each need all five network permissions, INTERNET included.
        result = requireAllPermissions(context, packageName, result, 4, permsWifiNetwork, label);
        result = requireAllPermissions(context, packageName, result, 8, permsWifiNetwork, label);

        // -80 is ~79, which keeps only 1|2|4|8|64. Bits not checked here, such as 128, are
        // dropped.
        if ((-80 & result) != 0) {
            Logger2.error("MiConnectService", "Need to add permission verification for new com type!");
            result &= 79;
        }
        return result;
    }

    /**
     * Works like filterAdvertiseType but uses BLUETOOTH_SCAN in place of BLUETOOTH_ADVERTISE. In
     * the legacy path, bits 1, 64 and 128 also need a location permission, while bit 256 needs
     * only the legacy pair.
     */
    public static int filterDiscoveryType(Context context, int rawType, int uid, int pid) {
        String packageName = PackageUtil2.getPackageNameForUid(context, uid, pid);
        String method = "Start discovery";
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
            String[] permsLocation = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            result = rawType;
            result = requireAnyPermission(context, packageName, result, 1, permsLegacy, permsLocation, method);
            result = requireAnyPermission(context, packageName, result, 64, permsLegacy, permsLocation, method);
            result = requireAnyPermission(context, packageName, result, 128, permsLegacy, permsLocation, method);
            result = requireAllPermissions(context, packageName, result, 256, permsLegacy, method);
        } else {
            String[] permsScan = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
            result = rawType;
            result = requireAllPermissions(context, packageName, result, 1, permsScan, method);
            result = requireAllPermissions(context, packageName, result, 64, permsScan, method);
            result = requireAllPermissions(context, packageName, result, 128, permsScan, method);
            result = requireAllPermissions(context, packageName, result, 256, permsScan, method);
            if (result != rawType) {
                String[] permsLegacy = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
                String[] permsLocation = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
                // fall back to the legacy Bluetooth permissions, starting again from the requested type
                result = requireAnyPermission(context, packageName, rawType, 1, permsLegacy, permsLocation, method);
                result = requireAnyPermission(context, packageName, result, 64, permsLegacy, permsLocation, method);
                result = requireAnyPermission(context, packageName, result, 128, permsLegacy, permsLocation, method);
                result = requireAllPermissions(context, packageName, result, 256, permsLegacy, method);
            }
        }

        // Check Internet and NFC permissions
        result = checkInternetPermission(context, packageName, method, result);
        result = checkNfcPermission(context, uid, pid, result, method);

        if ((-456 & result) != 0) {
            Logger2.error("MiConnectService", "Need to add permission verification for new disc type!");
            result &= 455;
        }

        return result;
    }

    /**
     * Builds the denial log text. For example, ("Comm type", 65, {A, B}, "and") gives "Comm type
     * 65 requires permissions {A and B}."
     */
    public static String buildPermissionMessage(String label, int type, String[] perms, String op) {
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append(" ");
        builder.append(type);
        builder.append(" requires permissions {");
        for (int i = 0; i < perms.length; i++) {
            if (i != 0) {
                builder.append(" ");
                builder.append(op);
                builder.append(" ");
            }
            builder.append(perms[i]);
        }
        builder.append("}.");
        return builder.toString();
    }

    public static int checkNfcPermission(Context context, int uid, int pid, int rawType, String label) {
        // Checks the calling pid and uid rather than the package name. When either is 0, the check
        // is skipped and bit 4 is kept.
        if ((rawType & 4) != 0 && pid != 0 && uid != 0) {
            int perm = context.checkPermission("android.permission.NFC", pid, uid);
            if (perm != 0) {
                Logger2.error("MiConnectService", "%s %d requires permission %s.", label, Integer.valueOf(4), "android.permission.NFC");
                // -5 is ~4, so only bit 4 is cleared.
                return rawType & -5;
            }
        }
        return rawType;
    }

    /**
     * When any bit of bitMask is requested and hasPermissions reports requiredPerms as not held,
     * every bit of bitMask is cleared. If none of its bits are requested, itemValue is returned
     * without any permission lookup.
     */
    public static int requireAllPermissions(Context context, String packageName, int itemValue, int bitMask, String[] requiredPerms, String label) {
        if ((itemValue & bitMask) != 0 && !PackageUtil2.hasPermissions(context, packageName, requiredPerms)) {
            String msg = buildPermissionMessage(label, bitMask, requiredPerms, "and");
            Logger2.error("MiConnectService", msg);
            return itemValue & (~bitMask);
        } else {
            return itemValue;
        }
    }

    public static int requireAnyPermission(Context context, String packageName, int itemValue, int bitMask, String[] requiredPermsAll, String[] optionalPerms, String label) {
        // A requested bit needs all of requiredPermsAll plus at least one of optionalPerms. An
        // empty optionalPerms array always clears the bits.
        if ((itemValue & bitMask) != 0) {
            if (!PackageUtil2.hasPermissions(context, packageName, requiredPermsAll)) {
                String msg = buildPermissionMessage(label, bitMask, requiredPermsAll, "and");
                Logger2.error("MiConnectService", msg);
                return itemValue & (~bitMask);
            } else if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = context.getPackageManager();
                if (optionalPerms.length <= 0) {
                    String msgRequire = buildPermissionMessage(label, bitMask, optionalPerms, "or");
                    Logger2.error("MiConnectService", msgRequire);
                    return itemValue & (~bitMask);
                }

                for (int i = 0; i < optionalPerms.length; i++) {
                    // 0 is PackageManager.PERMISSION_GRANTED, so the first granted optional
                    // permission keeps the bit.
                    if (pm.checkPermission(optionalPerms[i], packageName) == 0) {
                        return itemValue;
                    }
                }

                String msgRequire = buildPermissionMessage(label, bitMask, optionalPerms, "or");
                Logger2.error("MiConnectService", msgRequire);
                return itemValue & (~bitMask);
            }
        }
        return itemValue;
    }

    public static int checkInternetPermission(Context context, String packageName, String label, int rawType) {
        // Only bit 2 is checked, by package name. An empty name keeps the bit, and on denial -3
        // (~2) clears it.
        if ((rawType & 2) != 0 && !TextUtils.isEmpty(packageName)) {
            String permission = "android.permission.INTERNET";
            int perm = context.getPackageManager().checkPermission(permission, packageName);
            if (perm != 0) {
                Logger2.error("MiConnectService", "%s %d requires permission %s.", label, Integer.valueOf(2), permission);
                return rawType & -3;
            }
        }
        return rawType;
    }
}
