/*
 * Builds an L1 packet with only a header and a null payload; isAck becomes type 1 or 0, which
 * Header.toString prints as ACK or NAK, and isRetransmit becomes flags 1 or 0.
 */
package com.xiaomi.wearable.transport.layerl1;

public final class L1HeaderPacket extends L1Packet {

    public L1HeaderPacket(boolean isAck, byte seqNum, boolean isRetransmit) {
        // Mask 9 sets neither bit 4 nor bit 0x10, so the given flags and seqNum are kept, while
        // data length and crc are both zero.
        super(new Header(
                isAck ? (byte) 1 : (byte) 0,
                isRetransmit ? (byte) 1 : (byte) 0, seqNum, 0, (short) 0, 9),
                null);
    }
}
