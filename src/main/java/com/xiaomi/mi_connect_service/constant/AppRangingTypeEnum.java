package com.xiaomi.mi_connect_service.constant;

/**
 * Ranging methods whose priority equals their declaration position, from NONE at 0 to UWB at 3.
 */
public enum AppRangingTypeEnum {
    NONE(0),
    BLE(1),
    ULTRASOUND(2),
    UWB(3);

    private int priority;

    private AppRangingTypeEnum(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }
}
