package com.xiaomi.continuity.netbus;

/**
 * Device types by their wire number (the same numbers as DeviceTypeV2).
 */
public enum DeviceType {
    NONE(0),
    PHONE(1),
    PAD(2),
    TV(3),
    PC(4),
    SOUND(5),
    VELA_WEAR(6),
    VELA_SOUND(7),
    MI_AUTOMOTIVE(8);

    private final int mType;

    DeviceType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** The type with this number, NONE for a number without one. */
    public static DeviceType valueOf(int type) {
        for (DeviceType deviceType : values()) {
            if (deviceType.mType == type) {
                return deviceType;
            }
        }
        return NONE;
    }
}
