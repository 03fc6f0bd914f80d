/*
 * Discovery transports, each with a priority, a single-bit id and whether it supports
 * communication; BT, BLE and BT_CLASSIC share priority 1.
 */
package com.xiaomi.mi_connect_service.constant;

public enum AppDiscTypeEnum {
    NONE(-1, 0, false),
    BT(1, 1, true),
    BLE(1, 64, true),
    BT_CLASSIC(1, 128, true),
    IP_BONJOUR(2, 2, true),
    IP_P2P(3, 16, true),
    IP_SOFTAP(4, 32, true),
    NFC(5, 4, false);

    private int id;
    private int priority;
    private boolean supportComm;

    /**
     * Arguments come as priority, id, supportComm, so BLE(1, 64, true) has priority 1 and id 64.
     */
    private AppDiscTypeEnum(int priority, int id, boolean supportComm) {
        this.priority = priority;
        this.id = id;
        this.supportComm = supportComm;
    }

    /**
     * Overloads the enum's valueOf(String) and maps an id back to its constant; any other value,
     * NONE's id 0 included, gives NONE.
     */
    public static AppDiscTypeEnum valueOf(int discoverType) {
        switch (discoverType) {
            case 1:
                return AppDiscTypeEnum.BT;
            case 2:
                return AppDiscTypeEnum.IP_BONJOUR;
            case 4:
                return AppDiscTypeEnum.NFC;
            case 16:
                return AppDiscTypeEnum.IP_P2P;
            case 32:
                return AppDiscTypeEnum.IP_SOFTAP;
            case 64:
                return AppDiscTypeEnum.BLE;
            case 128:
                return AppDiscTypeEnum.BT_CLASSIC;
            default:
                return AppDiscTypeEnum.NONE;
        }
    }

    public int getId() {
        return this.id;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isSupportComm() {
        return this.supportComm;
    }
}
