/*
 * Gates features on a peer's protocol version. The EndPoint checks pass any major version above 1;
 * for major 1 they compare the minor version against a threshold. A null endpoint fails with a log
 * line. The McVersion check looks only at its major field.
 */
package app.ble3;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.McVersion;

public final class EndPointVersionUtils {

    public static final int UNSET = 0;

    public static boolean isVersionAtLeast(int minVersion, EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("w0", "endPoint is null, return false");
            return false;
        }
        Logger2.debug("w0", "Endpoint versionMinor:" + endPoint.versionMinor);
        // For example, with minVersion 4 the version 1.4 passes and 1.3 fails, while major 0 fails
        // whatever its minor.
        return endPoint.versionMajor > 1
                || (endPoint.versionMajor == 1 && endPoint.versionMinor >= minVersion);
    }

    public static boolean supportsConnLevel(EndPoint endPoint) {
        Logger2.info("w0", "isSupportConnLevel");
        if (endPoint == null) {
            Logger2.notice("w0", "endPoint is null, return false");
            return false;
        }
        // Same rule as isVersionAtLeast with a fixed minimum minor of 6: 1.5 fails, while 1.6 and
        // 2.0 pass.
        if (endPoint.versionMajor > 1
                || (endPoint.versionMajor == 1 && endPoint.versionMinor >= 6)) {
            return true;
        }

        Logger2.info("w0", "endpoint not support connLevel");
        Logger2.debug("w0", "version major :" + endPoint.versionMajor
                + ",version minor:" + endPoint.versionMinor);
        return false;
    }

    public static boolean supportsLevel3(McVersion endPointKey) {
        return endPointKey != null && endPointKey.major >= 3;
    }

    public static boolean isVersionAfter13(EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warn("w0", "endPoint is null, return false");
            return false;
        }
        Logger2.debug("w0", "Endpoint versionMinor:" + endPoint.versionMinor);
        // The comparison is strict, so 1.3 fails and 1.4 passes, the same result as
        // isVersionAtLeast(4, endPoint).
        return endPoint.versionMajor > 1
                || (endPoint.versionMajor == 1 && endPoint.versionMinor > 3);
    }
}
