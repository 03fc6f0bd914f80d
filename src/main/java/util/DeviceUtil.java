package util;

import app.ble3.SystemPropertyUtil;

public final class DeviceUtil {
    private DeviceUtil() {}

    /** True unless the first-boot setup wizard is disabled on this build. */
    public static boolean hasProvisionGuide() {
        return !"DISABLED".equalsIgnoreCase(SystemPropertyUtil.get("ro.setupwizard.mode", ""));
    }
}
