package com.xiaomi.continuity.networking;

/**
 * Device properties that getIntProperty/getStringProperty read by number; the address ones need
 * a permission of the caller.
 */
public enum PropertyType {
    PropBtAddr(0),
    PropIpAddr(1),
    PropP2PAddr(2);

    private final int value;

    PropertyType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
