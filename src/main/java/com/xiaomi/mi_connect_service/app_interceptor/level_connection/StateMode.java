/*
 * Source-retained annotation used as a holder of integer state constants: basic states take 1 to 5
 * and advanced states take 6 to 9.
 */
package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateMode {
    /**
     * Members of an annotation type are implicitly public static final, so these modifiers change
     * nothing.
     */
    public static final int ADVANCED_CONNECTED = 9;
    public static final int ADVANCED_INITIATED = 6;
    public static final int ADVANCED_LOCAL_ACCEPT = 7;
    public static final int ADVANCED_REMOTE_ACCEPT = 8;
    public static final int BASIC_CLOSED = 1;
    public static final int BASIC_CONNECTED = 5;
    public static final int BASIC_INITIATED = 2;
    public static final int BASIC_LOCAL_ACCEPT = 3;
    public static final int BASIC_REMOTE_ACCEPT = 4;
}
