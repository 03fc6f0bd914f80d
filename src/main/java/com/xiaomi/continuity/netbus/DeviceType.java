package com.xiaomi.continuity.netbus;

/**
 * Device types, with the int values of TrustedDeviceInfo.DEVICE_TYPE_* (DeviceTypeV2 holds all of
 * them as ints).
 */
public enum DeviceType {
    NONE(0), PHONE(1), PAD(2), TV(3), PC(4), SOUND(5), VELA_WEAR(6), VELA_SOUND(7), MI_AUTOMOTIVE(8);

    private final int mType;

    DeviceType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** The constant with this int value; NONE for any other value. */
    public static DeviceType valueOf(int type) {
        for (DeviceType t : values()) {
            if (t.mType == type) {
                return t;
            }
        }
        return NONE;
    }
}
