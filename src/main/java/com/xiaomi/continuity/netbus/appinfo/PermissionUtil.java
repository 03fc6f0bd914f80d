/*
 * Maps an app package and a requested operation to a PermissionAuth result by asking
 * PackageManager about Android permissions. verifyPermission dispatches on the scene type and on
 * bits of the medium type to per-medium helpers. Those helpers build on checkSingleOfPermission,
 * or on checkGroupOfPermissions with PermissionCheckPredicate when a whole set must be held. The
 * first failing check returns its denial code and message; otherwise getPermissionSuccess is
 * returned. checkSameProcess and checkPermission give the same kind of result for caller-process
 * and single-permission checks, and every public check returns a non-empty Optional.
 */
package com.xiaomi.continuity.netbus.appinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import bundle.util.BundleUtil;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class PermissionUtil {
    private static final int ERROR_CODE_FLAG = -1;
    private static final int ERR_CODE_INCREMENT = 1_000;
    private static final int ERR_CODE_MODULE_COMMON = 1_000_000;
    private static final String SELF_PERMISSION_CONTINUITY_NAME = "com.xiaomi.permission.BIND_CONTINUITY_SERVICE";
    private static final String TAG = "NetBusPermissionUtil";
    /**
     * Denial codes are negative and spaced 1,000 apart, and all twelve of them are handed to
     * BundleUtil.putPair in getErrorCodeMap.
     */
    private static final int P2P_PERMISSION_DENIED_CODE = -1007000;
    private static final int BLUETOOTH_PERMISSION_DENIED_CODE = -1005000;
    private static final int INVOKE_SELF_PROCESS_PERMISSION_DENIED_CODE = -1009000;
    private static final int INVOKE_SAME_PROCESS_PERMISSION_DENIED_CODE = -1008000;
    private static final int WIFI_PERMISSION_DENIED_CODE = -1006000;
    private static final int MDNS_DISCOVERY_PERMISSION_DENIED_CODE = -1004000;
    private static final int MDNS_ADVERTISE_PERMISSION_DENIED_CODE = -1003000;
    private static final int BLE_DISCOVERY_PERMISSION_DENIED_CODE = -1002000;
    private static final int BLE_ADVERTISE_PERMISSION_DENIED_CODE = -1001000;
    private static final String P2P_PERMISSION_DENIED_MSG = "permission denied for p2p";
    private static final String INVOKE_SELF_PERMISSION_DENIED_MSG =
            "permission denied for lyra customizing PERMISSION";
    private static final String INVOKE_SAME_PROCESS_PERMISSION_DENIED_MSG =
            "permission denied, need in-process call.";
    private static final String WIFI_PERMISSION_DENIED_MSG = "permission denied for wifi.";
    private static final String MDNS_DISCOVERY_PERMISSION_DENIED_MSG =
            "permission denied for mdns discovery.";
    private static final String MDNS_ADVERTISE_PERMISSION_DENIED_MSG =
            "permission denied for mdns advertise.";
    private static final String BLE_ADVERTISE_PERMISSION_DENIED_MSG =
            "permission denied for BLE advertising.";
    private static final String BLE_DISCOVERY_PERMISSION_DENIED_MSG =
            "permission denied for BLE discovery.";
    private static final String BLUETOOTH_PERMISSION_DENIED_MSG = "permission denied for bt";
    private static final int GET_ADDRESS_NOT_PERMISSION_CODE = -1010000;
    private static final String GET_ADDRESS_NOT_PERMISSION_MSG = "permission denied for get address by this mediumType";
    public static final int GET_PROP_ADDR_DENIED_CODE = -1011000;
    public static final String GET_PROP_ADDR_DENIED_MSG = "permission denied for get address by this prop";
    public static final int GET_DEVICE_LIST_PERMISSION_DENIED_CODE = -1012000;
    public static final String GET_DEVICE_LIST_PERMISSION_DENIED_MSG = "permission denied for get device list.";

    /**
     * Returns true whenever checkPermission gives anything but 0
     * (PackageManager.PERMISSION_GRANTED), so any other value counts as missing. Unlike
     * checkSingleOfPermission, it catches no exception and does not reject an empty permission
     * name.
     */
    public static boolean isPermissionMissing(
            PackageManager manager,
            String pkgName,
            String permission) {
        int result = manager.checkPermission(permission, pkgName);
        return result != 0;
    }

    /**
     * Builds a fresh Bundle on each call. Each of the six BundleUtil.putPair calls passes two
     * code/message pairs together with the bundle, so a new code has to be placed in one of these
     * calls.
     */
    public static Bundle getErrorCodeMap() {
        Bundle map = new Bundle();
        BundleUtil.putPair(
                INVOKE_SELF_PROCESS_PERMISSION_DENIED_CODE, map, INVOKE_SELF_PERMISSION_DENIED_MSG,
                INVOKE_SAME_PROCESS_PERMISSION_DENIED_CODE, INVOKE_SAME_PROCESS_PERMISSION_DENIED_MSG);
        BundleUtil.putPair(
                P2P_PERMISSION_DENIED_CODE, map, P2P_PERMISSION_DENIED_MSG,
                WIFI_PERMISSION_DENIED_CODE, WIFI_PERMISSION_DENIED_MSG);
        BundleUtil.putPair(
                BLUETOOTH_PERMISSION_DENIED_CODE, map, BLUETOOTH_PERMISSION_DENIED_MSG,
                MDNS_DISCOVERY_PERMISSION_DENIED_CODE, MDNS_DISCOVERY_PERMISSION_DENIED_MSG);
        BundleUtil.putPair(
                MDNS_ADVERTISE_PERMISSION_DENIED_CODE, map, MDNS_ADVERTISE_PERMISSION_DENIED_MSG,
                BLE_DISCOVERY_PERMISSION_DENIED_CODE, BLE_DISCOVERY_PERMISSION_DENIED_MSG);
        BundleUtil.putPair(
                BLE_ADVERTISE_PERMISSION_DENIED_CODE, map, BLE_ADVERTISE_PERMISSION_DENIED_MSG,
                GET_ADDRESS_NOT_PERMISSION_CODE, GET_ADDRESS_NOT_PERMISSION_MSG);
        BundleUtil.putPair(
                GET_PROP_ADDR_DENIED_CODE, map, GET_PROP_ADDR_DENIED_MSG,
                GET_DEVICE_LIST_PERMISSION_DENIED_CODE, GET_DEVICE_LIST_PERMISSION_DENIED_MSG);
        return map;
    }

    // keeps the low byte of the code on top of the module code
    private static int generatePermission(int code) {
        return generatePermissionModuleCode() & ~0xFF | code & 0xFF;
    }

    private static int generatePermissionModuleCode() {
        return 1346720256;
    }

    /**
     * Returns true only for PERMISSION_GRANTED. An empty permission name gives false without a
     * query. Any exception from the lookup, such as one from a null context, is logged and turned
     * into false, so callers cannot tell an error from a denial.
     */
    public static boolean checkSingleOfPermission(Context context, String pkg, String permification) {
        Log.d(TAG, "checkSingleOfPermission permissionName:" + permification + " ,pkg:" + pkg);
        if (TextUtils.isEmpty(permification)) {
            return false;
        }
        try {
            PackageManager pkgManager = context.getPackageManager();
            int result = pkgManager.checkPermission(permification, pkg);
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e(
                    TAG, "checkSingleOfPermission fail: " + pkg + " exception: " + e);
            return false;
        }
    }

    /**
     * Returns true only when no permission in the array is missing, so an empty array passes. An
     * empty package name fails at once, and a null array or a failing lookup throws inside the try
     * and also gives false.
     */
    private static boolean checkGroupOfPermissions(Context context, String pkg,
                                                  String[] permifications) {
        if (TextUtils.isEmpty(pkg)) {
            Log.e(TAG, "checkGroupOfPermissions pkg null");
            return false;
        }
        try {
            PackageManager pkgManager = context.getPackageManager();
            List<String> deniedPermissionList = Arrays.stream(permifications)
                    .filter(new PermissionCheckPredicate(pkg, pkgManager))
                    .collect(Collectors.toList());
            if (deniedPermissionList == null || deniedPermissionList.size() == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "checkGroupOfPermissions fail " + pkg + " Exception:" + e);
            return false;
        }
    }

    // --- p2p -----------------------------------------------------------------------------------
    private static boolean checkP2pPermission(Context context, String pkg) {
        // All five network permissions are required. Below API 33 (TIRAMISU), one of fine
        // location, coarse location or nearby Wi-Fi devices is also needed. From 33 on, nearby
        // Wi-Fi devices or fine location is also needed.
        boolean checkCommon =
                checkGroupOfPermissions(context, pkg, new String[]
                        {"android.permission.INTERNET",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.CHANGE_NETWORK_STATE"});
        Log.d(TAG, "checkP2pPermission checkNeedPermission : " + checkCommon);
        // All five network permissions must pass before any location check runs; if any is
        // missing, control falls through to the final false.
        if (checkCommon) {
            // The alternatives are tried in order and the first granted one returns at once, so
            // NEARBY_WIFI_DEVICES is queried only when neither location permission is held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    return true;
                }
                if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    return true;
                }
                // Nearby wifi
                if (checkSingleOfPermission(context, pkg, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                    return true;
                }
                Log.e(TAG, "checkP2pPermission failed");
                return false;
            }
            // From TIRAMISU on, coarse location is no longer accepted: an app holding the five
            // network permissions and only ACCESS_COARSE_LOCATION gets false.
            return checkSingleOfPermission(context, pkg, Manifest.permission.NEARBY_WIFI_DEVICES)
                    || checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return false;
    }

    //---- mdns -----------------------------------------------------------------------------------
    private static boolean checkMDNSDiscoveryPermission(Context context, String pkg) {
        // Needs only INTERNET, and the advertise check below runs the same test.
        return checkSingleOfPermission(context, pkg, Manifest.permission.INTERNET);
    }

    private static boolean checkMDNSAdvPermission(Context context, String pkg) {
        return checkSingleOfPermission(context, pkg, Manifest.permission.INTERNET);
    }

    // --- ble -----------------------------------------------------------------------------------
    private static boolean checkBLEAdvPermission(Context context, String pkg) {
        // BLUETOOTH_ADVERTISE is required first. After that, any one of fine location, coarse
        // location or nearby Wi-Fi devices, tried in that order, completes the check, so
        // BLUETOOTH_ADVERTISE plus only NEARBY_WIFI_DEVICES passes.
        boolean access = checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_ADVERTISE);
        Log.d(TAG, "checkBLEAdvPermission checkNeedResult: " + access);
        if (access) {
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return true;
            }
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return true;
            }
            // Nearby wifi
            if (checkSingleOfPermission(context, pkg, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                return true;
            }
            Log.e(TAG, "checkBLEAdvPermission failed");
        }
        return false;
    }

    private static boolean checkBLEDiscoveryPermission(Context context, String pkg) {
        // Same shape as the advertise check, with BLUETOOTH_SCAN as the required permission;
        // without it, the location permissions are never queried.
        boolean access = checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_SCAN);
        Log.d(TAG, "checkBLEDiscoveryPermission checkNeedResult : " + access);
        if (access) {
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return true;
            }
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return true;
            }
            if (checkSingleOfPermission(context, pkg, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                return true;
            }
            Log.e(TAG, "checkBLEDiscoveryPermission failed");
        }
        return false;
    }

    // --- bluetooth -----------------------------------------------------------------------------------
    private static boolean checkBluetoothRequestPermission(Context context, String pkg) {
        // Either the legacy BLUETOOTH permission or BLUETOOTH_CONNECT opens the gate, and then one
        // of the three location-or-nearby permissions is required. For example, BLUETOOTH_CONNECT
        // with ACCESS_COARSE_LOCATION passes, while BLUETOOTH_CONNECT alone fails.
        if (checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH)
                || checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_CONNECT)) {
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return true;
            }
            if (checkSingleOfPermission(context, pkg, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return true;
            }
            if (checkSingleOfPermission(context, pkg, Manifest.permission.NEARBY_WIFI_DEVICES)) {
                return true;
            }
            Log.e(TAG, "checkBLUETOOTHRequestPermission failed");
            return false;
        } else {
            Log.e(TAG, "checkBLUETOOTHRequestPermission error");
            return false;
        }
    }

    /**
     * Needs only one of BLUETOOTH_CONNECT or BLUETOOTH, with no location requirement, and logs a
     * failure at info level rather than error.
     */
    private static boolean checkCreateChannelByBtPermission(Context context, String pkg) {
        if (checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_CONNECT)) {
            return true;
        }
        if (checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH)) {
            return true;
        }
        Log.i(TAG, "checkCreateChannelByBtPermission failed");
        return false;
    }

    // --- get addr -----------------------------------------------------------------------------------
    private static boolean checkGetBtAddrPermission(Context context, String pkg) {
        // Either BLUETOOTH_SCAN or BLUETOOTH_CONNECT is enough here. verifyPermission uses this
        // for the Bluetooth bits of both address scenes.
        if (checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_SCAN)) {
            return true;
        }

        if (checkSingleOfPermission(context, pkg, Manifest.permission.BLUETOOTH_CONNECT)) {
            return true;
        }

        Log.e(TAG, "checkGetBtAddrPermission check failed");
        return false;
    }

    // --- wifi-lan -----------------------------------------------------------------------------------
    private static boolean checkWifiPermission(Context context, String pkg) {
        // INTERNET alone decides the result. verifyPermission also reuses this test for the p2p
        // bits in the create-channel and address scenes.
        if (checkSingleOfPermission(context, pkg, Manifest.permission.INTERNET)) {
            return true;
        }
        return false;
    }

    /**
     * The switch property is checked first, so when it is open the pid is never compared and
     * success is returned. Otherwise, only a pid equal to this process's own pid succeeds, and any
     * other pid gets the same-process denial code.
     */
    public static Optional<PermissionAuth> checkSameProcess(int parameterPid, Context context) {
        if (PermissionSwitch.getPermissionAbility()) {
            return Optional.ofNullable(getPermissionSuccess());
        }
        int currentPid = Process.myPid();
        if (parameterPid == currentPid) {
            return Optional.ofNullable(getPermissionSuccess());
        }

        return Optional.ofNullable(new PermissionAuth().setPermissionCode(INVOKE_SAME_PROCESS_PERMISSION_DENIED_CODE)
                .setPermissionPrompt(INVOKE_SAME_PROCESS_PERMISSION_DENIED_MSG));
    }

    /**
     * An empty permission name means there is nothing to check, so it succeeds. A denial reports
     * the self-permission code with the name appended to the prompt, as in "permission denied for
     * android.permission.INTERNET".
     */
    public static Optional<PermissionAuth> checkPermission(
            Context context, String pkg, String breakPermission) {
        if (TextUtils.isEmpty(breakPermission)) {
            return Optional.ofNullable(getPermissionSuccess());
        }
        boolean result = checkSingleOfPermission(context, pkg, breakPermission);
        if (result) {
            return Optional.ofNullable(getPermissionSuccess());
        }

        return Optional.ofNullable(new PermissionAuth().setPermissionCode(INVOKE_SELF_PROCESS_PERMISSION_DENIED_CODE)
                .setPermissionPrompt("permission denied for " + breakPermission));
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Within a scene, the Bluetooth
     * bits come before the p2p and wifi bits, so mediumType 0x21 in the request scene reports the
     * Bluetooth code when both checks would fail. Scenes other than request, register-connect,
     * create-channel and the two address scenes match no branch and succeed without any query, as
     * does a mediumType with none of the tested bits.
     */
    public static Optional<PermissionAuth> verifyPermission(Context context, int mediumType, String
            pkg, @PermissionSceneType int permissionSceneType) {

        Log.i(TAG, "verifyPermission mediumType : " + mediumType);

        if (permissionSceneType == PermissionSceneType.PERMISSION_REGISTER_CONNECT_SCENE
                || permissionSceneType == PermissionSceneType.PERMISSION_REQUEST_SCENE) {
            // Bit 0x01 or 0x02 selects the Bluetooth request check, which needs a Bluetooth
            // permission plus location or nearby Wi-Fi devices.
            if ((mediumType & 0x02) != 0 || (mediumType & 0x01) != 0) {
                if (!checkBluetoothRequestPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(BLUETOOTH_PERMISSION_DENIED_CODE)
                            .setPermissionPrompt("permission denied for bt request."));
                }
            }
            // p2p
            if ((mediumType & 0x20) != 0 || (mediumType & 0x1000) != 0) {
                // Either 0x20 or 0x1000 triggers the full p2p check: five network permissions plus
                // the version-dependent location requirement.
                if (!checkP2pPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(P2P_PERMISSION_DENIED_CODE)
                            .setPermissionPrompt("permission denied for p2p request"));
                }
            }

            // wifi
            if ((mediumType & 0x80) != 0) {
                if (!checkWifiPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(WIFI_PERMISSION_DENIED_CODE)
                            .setPermissionPrompt("permission denied for wifi-lan request"));
                }
            }
        }

        // 创建连接接口适配独立权限
        if (permissionSceneType == PermissionSceneType.PERMISSION_CREATE_CHANNEL_SCENE) {
            // In this scene the p2p bits need only INTERNET, tested through checkWifiPermission,
            // and a failure reports the p2p code and message.
            if ((mediumType & 0x20) != 0 || (mediumType & 0x1000) != 0) {
                if (!checkWifiPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(P2P_PERMISSION_DENIED_CODE)
                            .setPermissionPrompt(P2P_PERMISSION_DENIED_MSG));
                }
            }
            // wifi
            if ((mediumType & 0x80) != 0) {
                if (!checkWifiPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(WIFI_PERMISSION_DENIED_CODE)
                            .setPermissionPrompt("permission denied for wifi-lan"));
                }
            }
        }

        // 获取address权限
        if (permissionSceneType == PermissionSceneType.PERMISSION_GET_LINK_ADDRESS ||
                permissionSceneType == PermissionSceneType.PERMISSION_GET_LOCAL_LINK_ADDRESS) {
            // Here the Bluetooth bits need BLUETOOTH_SCAN or BLUETOOTH_CONNECT, without the
            // location permissions the request scene demands.
            if ((mediumType & 0x02) != 0 || (mediumType & 0x01) != 0) {
                if (!checkGetBtAddrPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(GET_ADDRESS_NOT_PERMISSION_CODE)
                            .setPermissionPrompt(GET_ADDRESS_NOT_PERMISSION_MSG));
                }
            }

            // p2p/wifi
            if ((mediumType & 0x20) != 0 ||
                    (mediumType & 0x80) != 0) {
                // Only bits 0x20 and 0x80 are tested here, so bit 0x1000 causes no query in this
                // scene. Both the Bluetooth failure and the p2p/wifi failure report the same
                // address code and message.
                if (!checkWifiPermission(context, pkg)) {
                    return Optional.ofNullable(new PermissionAuth().setPermissionCode(GET_ADDRESS_NOT_PERMISSION_CODE)
                            .setPermissionPrompt(GET_ADDRESS_NOT_PERMISSION_MSG));
                }
            }
        }

        return Optional.ofNullable(getPermissionSuccess());
    }

    /**
     * Builds a new PermissionAuth on every call, so a caller changing its result does not affect
     * any other result.
     */
    public static PermissionAuth getPermissionSuccess() {
        return new PermissionAuth().setPermissionCode(PermissionAuth.PERMISSION_SUCCESS_CODE)
                .setPermissionPrompt("Permission verification passed");
    }
}
