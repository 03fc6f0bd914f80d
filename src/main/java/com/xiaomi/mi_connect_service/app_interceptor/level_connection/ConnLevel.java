package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ConnLevel {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnLevelValue {
    }

    /**
     * Unknown values return "NONE", which fromName does not map back to a code.
     */
    public static String toName(int i) {
        if (i == 255) {
            return "All";
        }
        if (i == 1) {
            return "Basic";
        }
        if (i == 2) {
            return "Advanced";
        }
        return i == 0 ? "Auto" : "NONE";
    }

    /**
     * Recognises only Basic, Advanced and Auto. "All" and any other name give -1, and null throws.
     */
    public static int fromName(String str) {
        return str.equals(toName(1)) ? 1 : str.equals(toName(2)) ? 2 : str.equals(toName(0)) ? 0 : -1;
    }
}
