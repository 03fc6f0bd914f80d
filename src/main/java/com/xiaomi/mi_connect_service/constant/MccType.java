/*
 * Integer bounds for MCC values (-1 invalid, 0 default, 255 max) and an annotation holding status
 * codes 0 to 2.
 */
package com.xiaomi.mi_connect_service.constant;

public final class MccType {
    public static final int MCC_INVALID = -1;
    public static final int MCC_DEFAULT = 0;
    public static final int MCC_MAX = 255;

    public @interface MccStatus {
        int UNKNOW = 0;
        int MCC_STATUS = 1;
        int NONE_MCC_STATUS = 2;
    }

}
