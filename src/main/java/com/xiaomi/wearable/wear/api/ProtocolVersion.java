package com.xiaomi.wearable.wear.api;

/**
 * Plain mutable holder with no validation of either part.
 */
public final class ProtocolVersion {
    public short majorVersion;
    public short minorVersion;
}
