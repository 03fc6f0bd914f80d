package miui.os;

/**
 * Stand-in for the system ROM's miui.os.Build (present only on the maker's firmware): the build
 * flags the service reads, taken from the Android system properties, false where unset.
 */
public final class Build {
    public static final boolean IS_GLOBAL_BUILD = android.os.SystemProperties.get("ro.product.mod_device", "").endsWith("_global");
    public static boolean IS_MIUI = !android.os.SystemProperties.get("ro.miui.ui.version.name", "").isEmpty();
    public static final boolean IS_TABLET = "tablet".equals(android.os.SystemProperties.get("ro.build.characteristics", ""));

    private Build() {
    }
}
