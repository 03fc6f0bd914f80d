package com.lanvirel.common.device.urn;

/**
 * The type part of a urn. Parcels store the ordinal: append new constants only at the end.
 */
public enum Type {
    device, service, property, action, event;

    /** Null for an unknown type part. */
    public static Type parse(String s) {
        for (Type type : values()) {
            if (type.name().equals(s)) {
                return type;
            }
        }
        return null;
    }
}
