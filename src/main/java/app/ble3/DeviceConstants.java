package app.ble3;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * What this device is and which features it has, read once from system properties (again on
 * {@link #init()}). Type codes are those of MiDeviceTypeNames: 1 phone, 2 TV, 5 vehicle, 7 watch,
 * 8 tablet, 14 IoT. Role 2 is the NFC server side (TV), role 1 the client (phone or tablet).
 */
public final class DeviceConstants {
    /** Type given to a peer known only through a GATT connection. */
    public static final int BLE = 0;
    /** gattFlags / advertising mode 1: plain MiConnect advertising; 2 adds the TV beacon data. */
    public static final int DEFAULT_ADV_PARAM = 1;
    public static int advertisingMode = 1;

    public static int deviceType;
    public static int currentDeviceType;
    public static int localDeviceType;
    public static int defaultDeviceType;
    /** Holds the device type as well (the vehicle checks compare it with 5). */
    public static int sdkVersion;
    /** Device type of the platform: 2 is a TV. */
    public static int platformType;
    /** TV platform version: below 3 the name is in Settings.Global "device_name". */
    public static int platformVersion;
    public static int role;
    public static int mode = 1;
    /** 2: replies never go through the BLE server service. */
    public static int serverMode = 1;
    /** 2: links to a GC station. */
    public static int linkMode = 1;
    /** 2: P2P interfaces are named "p2p-..." rather than "p2p0". */
    public static int interfaceType = 1;
    /** 1: UWB is supported (MiCloseRangeService sets persist.idm.support.uwb.enable). */
    public static int uwbSupport;
    public static int uwbMode;
    public static boolean tvGoSupported;
    /** Dual band simultaneous Wi-Fi. */
    public static boolean dbsSupported;

    static {
        init();
    }

    private DeviceConstants() {}

    public static void init() {
        String characteristics = SystemPropertyUtil.get("ro.build.characteristics", "");
        int type = characteristics.contains("tv") ? 2 : characteristics.contains("automotive") ? 5
                : characteristics.contains("watch") ? 7 : characteristics.contains("tablet") ? 8 : 1;
        deviceType = currentDeviceType = localDeviceType = defaultDeviceType = sdkVersion = platformType = type;
        role = type == 2 ? 2 : 1;
        uwbSupport = uwbMode = SystemPropertyUtil.getInt(0, "persist.idm.support.uwb.enable");
        tvGoSupported = type == 2;
    }

    public static boolean isPhone() {
        return deviceType == 1;
    }

    public static boolean isTv() {
        return deviceType == 2;
    }

    public static boolean isMiWatch() {
        return deviceType == 7;
    }

    public static boolean isMiotDevice() {
        return deviceType == 14;
    }

    /** The vehicle dashboard. */
    public static boolean isDashboot() {
        return deviceType == 5;
    }

    public static boolean isDasboot() {
        return isDashboot();
    }

    /** The TV side of NFC: it takes the primary (tv) controller. */
    public static boolean isPrimaryMode() {
        return role == 2;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemPropertyUtil.get("ro.miui.region", ""));
    }

    public static boolean isDebugEnabled() {
        return !"user".equals(Build.TYPE);
    }

    /** Phones and tablets reach the network only after the user's consent. */
    public static boolean isNetworkRestricted() {
        return deviceType == 1 || deviceType == 8;
    }

    public static boolean shouldSetDiscoverable() {
        return deviceType == 2;
    }

    public static boolean isDiscoverableEnabled() {
        return shouldSetDiscoverable();
    }

    public static boolean supportsMiracastMode() {
        return deviceType == 1 || deviceType == 8;
    }

    /** The vendor's own WPS setting in "wifidirect.wps". */
    public static boolean usesVendorP2pConfig() {
        return !TextUtils.isEmpty(SystemPropertyUtil.get("wifidirect.wps", ""));
    }

    public static boolean usesRecommendedChannel() {
        return false;
    }

    public static boolean supportsDropWifiConnection() {
        return false;
    }

    public static boolean supportsP2pUpgrade() {
        return deviceType == 1;
    }

    public static boolean supportsTabletP2pUpgrade() {
        return deviceType == 8;
    }

    public static boolean supportsP2pProcessUpgrade() {
        return deviceType == 1;
    }

    public static boolean canQueryGcSta() {
        return false;
    }

    public static boolean isSupportGcSta() {
        return false;
    }

    public static boolean isSupportGcStation() {
        return isSupportGcSta();
    }

    public static boolean isP2pDfsSupported() {
        return false;
    }

    public static boolean isNfcSimulated() {
        return false;
    }

    public static boolean isBackgroundScanEnabled() {
        return deviceType == 1 || deviceType == 8;
    }

    /** The name the user gave the device; the model when none is set. */
    public static String getDeviceName(Context context) {
        String name = deviceType == 2 && platformVersion >= 3
                ? Settings.System.getString(context.getContentResolver(), "dk_device_name")
                : Settings.Global.getString(context.getContentResolver(), "device_name");
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
