/*
 * Converts connection level codes to names and back: 0 Auto, 1 Basic, 2 Advanced, 255 All,
 * anything else NONE.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ConnLevel {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnLevelValue {
    }

    public static String toName(int level) {
        if (level == 255) {
            return "All";
        }
        if (level == 1) {
            return "Basic";
        }
        if (level == 2) {
            return "Advanced";
        }
        return level == 0 ? "Auto" : "NONE";
    }

    public static int fromName(String name) {
        // Inverse only for Basic, Advanced and Auto; All and unknown names give -1, and a null
        // name throws.
        return name.equals(toName(1)) ? 1 : name.equals(toName(2)) ? 2 : name.equals(toName(0)) ? 0 : -1;
    }
}
