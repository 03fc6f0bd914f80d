package app.device;

/**
 * The local side's data-protocol version and compression switches, as CompressionUtil reads them.
 * Compression is part of protocol version 2 and later; -1 while the version is unknown.
 */
public final class DeviceInfo2 {
    public static volatile int version = -1;
    public static volatile boolean compressionDefault;
    public static volatile boolean compressionForced;

    private DeviceInfo2() {}

    public static boolean isVersionSupported() {
        return version >= 0;
    }

    public static int getVersion() {
        return version;
    }

    public static boolean isCompressionDefault() {
        return compressionDefault;
    }

    public static boolean isCompressionForced() {
        return compressionForced;
    }
}
