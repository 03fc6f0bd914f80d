package com.xiaomi.wearable.spp;

/** Outcome of spp.SppPacket.parseData: a whole packet, more bytes needed, or a bad frame to drop. */
public enum ParseResult {
    SUCCESS,
    INCOMPLETE,
    RETRY
}
