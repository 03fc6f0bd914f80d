package com.xiaomi.mi_connect_service.constant;

/**
 * Maps an app comm type (1 BT, 2 IP, 4 Wi-Fi P2P, 8 soft AP, 64 BLE) to the discovery type that carries it.
 */
public final class AppConnectTypeMap {
    /** Every comm type bit known here: 1|2|4|8|64. */
    private static final int SUPPORTED_MASK = 79;

    private AppConnectTypeMap() {}

    /** True for a nonzero comm type that holds only known bits. */
    public static boolean isSupported(int commType) {
        return commType != 0 && (commType & ~SUPPORTED_MASK) == 0;
    }

    public static AppDiscTypeEnum fromCommType(int commType) {
        switch (commType) {
            case 1:
                return AppDiscTypeEnum.BT;
            case 2:
                return AppDiscTypeEnum.IP_BONJOUR;
            case 4:
                return AppDiscTypeEnum.IP_P2P;
            case 8:
                return AppDiscTypeEnum.IP_SOFTAP;
            case 64:
                return AppDiscTypeEnum.BLE;
            default:
                return AppDiscTypeEnum.NONE;
        }
    }
}
