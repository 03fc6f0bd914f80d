package ud;

/** Stand-in for miuix's device kind flags (the maker's UI library, not served): this host is a phone. */
public final class DeviceFlags {
    public static boolean isPad = false;
    public static boolean isFoldable = false;
}
