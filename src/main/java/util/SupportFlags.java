package util;

import app.ble3.SystemPropertyUtil;

/** Feature switches of the advertising data not held by app.ble3.DeviceConstants. */
public final class SupportFlags {
    /** Security configuration of the APP_LIST model field. */
    public static int mConfigSecurity = SystemPropertyUtil.getInt(0, "persist.idm.config.security");

    private SupportFlags() {}

    /** True when the account's uid hash is left out of the advertised data. */
    public static boolean isUidHashDisabled() {
        return SystemPropertyUtil.getBoolean("persist.idm.uidhash.disable", false);
    }
}
