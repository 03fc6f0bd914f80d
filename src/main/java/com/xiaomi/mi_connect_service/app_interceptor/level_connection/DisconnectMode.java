/*
 * Defines int codes for how a link was disconnected and turns a code into a readable name.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisconnectMode {
    /**
     * NONE_MODE has no case of its own, so -1 reaches the default branch and returns "None", as
     * any unknown code such as 0 or 3 does.
     */
    public static final int NONE_MODE = -1;
    public static final int ACTIVE_MODE = 1;
    public static final int PASSIVE_MODE = 2;

    /**
     * Source retention drops this annotation from class files, so it only serves compile-time
     * tooling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisconnectModeValue {
    }

    public static String getModeName(int mode) {
        switch (mode) {
            case ACTIVE_MODE:
                return "Active";
            case PASSIVE_MODE:
                return "Passive";
            default:
                return "None";
        }
    }
}
