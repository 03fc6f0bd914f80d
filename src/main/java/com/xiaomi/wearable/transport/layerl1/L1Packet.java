/*
 * Holds one L1 transport packet as a header plus an optional payload byte array, both fixed at
 * construction. The nested Header carries magic, type, flags, sequence number, data length and
 * crc. Its mask-taking constructor fills in a fixed magic and can zero the flags or the sequence
 * number before delegating to the full constructor. Both toString methods describe only the header
 * and never print the payload.
 */
package com.xiaomi.wearable.transport.layerl1;

import codec.HexFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class L1Packet {

    @NotNull
    public final Header header;
    @Nullable
    public final byte[] payload;

    public L1Packet(@NotNull Header header, @Nullable byte[] payload) {
        this.header = header;
        this.payload = payload;
    }

    @NotNull
    @Override
    public final String toString() {
        return "L1Packet (header: " + header + ")";
    }

    public static final class Header {
        public final short magic;
        public final byte type;
        public final byte flags;

        /**
         * The only header field that is not final, so the sequence number can be reassigned after
         * the header is built.
         */
        public byte seqNumber;
        public final int dataLength;

        public final short crc;

        // Bit 4 of defaultsMask resets flags to 0, bit 0x10 resets seqNumber to 0.
        public Header(byte type, byte flags, byte seqNumber, int dataLength, short crc, int defaultsMask) {
            // Example: defaultsMask 0x14 zeroes both flags and seqNumber, mask 4 zeroes only
            // flags, and mask 9, as used by L1HeaderPacket, changes neither.
            this((short) -23131, type, (defaultsMask & 4) != 0 ? (byte) 0 : flags,
                    (defaultsMask & 0x10) != 0 ? (byte) 0 : seqNumber, dataLength, crc);
        }

        public Header(short magic, byte type, byte flags, byte seqNumber, int dataLength, short crc) {
            this.magic = magic;
            this.type = type;
            this.flags = flags;
            this.seqNumber = seqNumber;
            this.dataLength = dataLength;
            this.crc = crc;
        }

        @NotNull
        @Override
        public final String toString() {
            final String typeStr;
            // Types 0 to 3 map to NAK, ACK, CMD and DATA; any other value is printed with its raw
            // number rather than rejected.
            switch (type) {
                case 0:
                    typeStr = "NAK";
                    break;
                case 1:
                    typeStr = "ACK";
                    break;
                case 2:
                    typeStr = "CMD";
                    break;
                case 3:
                    typeStr = "DATA";
                    break;
                default:
                    typeStr = "error type " + type;
                    break;
            }

            // The flags field appears under the label frx in this text.
            return "Header (type: " + typeStr + ", seqNumber: " + HexFormatter.format(seqNumber) + ", dataLength: "
                    + dataLength + ", frx: " + flags + ", crc: " + crc + ")";
        }
    }
}
