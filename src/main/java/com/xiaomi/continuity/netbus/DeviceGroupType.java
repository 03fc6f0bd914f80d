package com.xiaomi.continuity.netbus;

/**
 * The group number kept in the top byte of a device type (see TrustedDeviceInfo: 0x01000003 is
 * type 3 of group 1).
 */
public final class DeviceGroupType {
    private static final int MASK = 0xff000000;
    private static final int OFFSET = 24;

    private DeviceGroupType() {
    }

    public static int addDeviceGroupType(int groupType, int deviceType) {
        return (groupType << OFFSET) | (deviceType & ~MASK);
    }

    public static int getDeviceGroupType(int deviceType) {
        return (deviceType & MASK) >>> OFFSET;
    }
}
